/*
 * Holds one message as five text fields with plain getters and setters. Nothing is parsed, so
 * extras and createTime stay as raw strings, and every field is null until set.
 */
package com.lanlalor.cyclingworld.bean;

/**
 * 消息
 */
public class MessageBean {
    /**
     * Kept as one unparsed string; any structure inside it must be decoded by whoever reads it.
     */
    private String extras;
    private String imgUrl;
    private String content;
    private String title;
    private String createTime;

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
