package com.kr.police.bean;

/**
 * The latest version of the app: its number, what changed, whether it must be installed, and the
 * APK's path on the server.
 */
public class UpdateInfo {
    private int versionNo;
    private String describe;
    private boolean forced;
    private String url;

    public int getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(int versionNo) {
        this.versionNo = versionNo;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public boolean isForced() {
        return forced;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
