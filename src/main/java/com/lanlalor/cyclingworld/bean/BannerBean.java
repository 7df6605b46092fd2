/*
 * Holds one carousel banner as eight text fields behind plain getters and setters. Nothing is
 * parsed, checked or defaulted, so each field is null until it is set and then keeps exactly the
 * text it was given, identifiers and sort values included.
 */
package com.lanlalor.cyclingworld.bean;

/**
 * 发现页轮播图
 */
public class BannerBean {
    private String id;
    private String skipType;
    private String skipUrl;
    private String bannerImg;
    private String bannerDesc;
    /**
     * Kept as text, so sorting banners by it needs a numeric parse first: a plain string compare
     * puts "10" before "9".
     */
    private String actSort;
    private String bizNo;
    private String bizName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSkipType() {
        return skipType;
    }

    public void setSkipType(String skipType) {
        this.skipType = skipType;
    }

    public String getSkipUrl() {
        return skipUrl;
    }

    public void setSkipUrl(String skipUrl) {
        this.skipUrl = skipUrl;
    }

    public String getBannerImg() {
        return bannerImg;
    }

    public void setBannerImg(String bannerImg) {
        this.bannerImg = bannerImg;
    }

    public String getBannerDesc() {
        return bannerDesc;
    }

    public void setBannerDesc(String bannerDesc) {
        this.bannerDesc = bannerDesc;
    }

    public String getActSort() {
        return actSort;
    }

    public void setActSort(String actSort) {
        this.actSort = actSort;
    }

    public String getBizNo() {
        return bizNo;
    }

    public void setBizNo(String bizNo) {
        this.bizNo = bizNo;
    }

    public String getBizName() {
        return bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }
}
