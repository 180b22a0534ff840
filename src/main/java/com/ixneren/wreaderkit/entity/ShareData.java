/*
 * Gson fills the four fields by matching JSON keys; with no setters, a key missing from the share
 * arguments leaves its getter returning null.
 */
package com.ixneren.wreaderkit.entity;

/**
 * 网页 "share" 的参数(gson): 分享到微信的标题、描述、链接和缩略图地址。
 */
public class ShareData {

    private String title;
    private String description;
    private String url;
    private String image;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }
}
