/*
 * Holds one article for lists and screens. MultiItemEntity lets a multi-type list adapter read
 * getItemType to choose the row layout, and Serializable lets the object be put into an Intent or
 * Bundle.
 */
package com.kr.police.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * An article. itemType picks its row: 1 text only, 2 three images, 3 one image on the left.
 */
public class ArticleInfo implements MultiItemEntity, Serializable {
    private int id;
    private String title;
    private String time;
    private String type;
    private List<String> imageList;
    /**
     * Set from outside; nothing here derives it from imageList.
     */
    private int itemType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
