/*
 * Pairs a department category's int id with its display name, with no logic.
 */
package com.kr.police.bean;

/**
 * A department category: its id and name.
 */
public class Org {
    private int id;
    /**
     * The name shown to the user.
     */
    private String value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
