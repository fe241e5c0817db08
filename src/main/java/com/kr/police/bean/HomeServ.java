/*
 * Groups the services of one category under a name. Each entry in the list is a nested
 * ServiceList, whose serviceCode and picture path are read by other code to pick a screen and load
 * an icon. Both classes are Serializable, so a whole category, with its list, can be put into an
 * Intent or Bundle extra.
 */
package com.kr.police.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A service category and its services.
 */
public class HomeServ implements Serializable {
    private String serviceName;
    /**
     * Null until set. An empty list and a missing list both mean that the category shows no
     * services.
     */
    private List<ServiceList> serviceList;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public List<ServiceList> getServiceList() {
        return serviceList;
    }

    public void setServiceList(List<ServiceList> serviceList) {
        this.serviceList = serviceList;
    }

    /**
     * One service: serviceCode picks its screen (InteractJumpUtil); servicePic is relative to
     * BASE_IMG_URL; img is a local drawable.
     */
    public static class ServiceList implements Serializable {
        private String serviceCode;
        private String serviceName;
        /**
         * Only a relative path. A full image address needs a base prepended, and an empty path
         * yields just that base.
         */
        private String servicePic;
        private String serviceUrl;
        /**
         * An Android resource id for a picture bundled in the app. Left unset, it reads 0, which
         * names no resource.
         */
        private int img;

        public String getServiceCode() {
            return serviceCode;
        }

        public void setServiceCode(String serviceCode) {
            this.serviceCode = serviceCode;
        }

        public String getServiceName() {
            return serviceName;
        }

        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }

        public String getServicePic() {
            return servicePic;
        }

        public void setServicePic(String servicePic) {
            this.servicePic = servicePic;
        }

        public String getServiceUrl() {
            return serviceUrl;
        }

        public void setServiceUrl(String serviceUrl) {
            this.serviceUrl = serviceUrl;
        }

        public int getImg() {
            return img;
        }

        public void setImg(int img) {
            this.img = img;
        }
    }
}
