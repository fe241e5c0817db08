/*
 * Pairs a finished course's name with its credits, both stored as strings.
 */
package com.kr.police.bean;

/**
 * Credits earned for a finished course.
 */
public class StudyPoint {
    /**
     * Text, so it must be parsed before any summing. "2" plus "3" concatenates to "23".
     */
    private String xxfs;
    private String courseName;

    public String getXxfs() {
        return xxfs;
    }

    public void setXxfs(String xxfs) {
        this.xxfs = xxfs;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }
}
