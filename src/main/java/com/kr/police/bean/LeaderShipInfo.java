/*
 * Describes a unit's leadership as one DirectorInfo plus a list of LeaderInfo entries. Image
 * fields hold relative paths only, so they need the image server's base before loading. The
 * classes only carry data. Neither the director nor the list is created by default, and none of
 * them is Serializable, so they cannot go into an Intent extra as Serializable.
 */
package com.kr.police.bean;

import java.util.List;

/**
 * The leadership profile: the director and the team. Image paths are relative to the image server.
 */
public class LeaderShipInfo {
    /**
     * Null until set, so a screen must handle a profile with no director.
     */
    private DirectorInfo directorInfo;
    /**
     * May be null or empty. Code that loops over it must check first.
     */
    private List<LeaderInfo> leadershipInfoList;

    public DirectorInfo getDirectorInfo() {
        return directorInfo;
    }

    public void setDirectorInfo(DirectorInfo directorInfo) {
        this.directorInfo = directorInfo;
    }

    public List<LeaderInfo> getLeadershipInfoList() {
        return leadershipInfoList;
    }

    public void setLeadershipInfoList(List<LeaderInfo> leadershipInfoList) {
        this.leadershipInfoList = leadershipInfoList;
    }

    /**
     * The director, with a longer text in info. The team entries use brief instead.
     */
    public static class DirectorInfo {
        private String name;
        /**
         * A relative path, the same as in LeaderInfo.image.
         */
        private String image;
        private String info;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }
    }

    /**
     * One team member: a name, a relative image path and a short text.
     */
    public static class LeaderInfo {
        private String name;
        private String image;
        /**
         * Named differently from DirectorInfo.info, so code that shows both must read each getter
         * by its own name.
         */
        private String brief;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getBrief() {
            return brief;
        }

        public void setBrief(String brief) {
            this.brief = brief;
        }
    }
}
