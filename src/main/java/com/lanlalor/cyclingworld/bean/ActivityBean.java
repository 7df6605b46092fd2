/*
 * Plain data holder for one activity entry, with a getter and setter for each field and no other
 * logic. Every value, counts and times included, is kept as the String it was given and returned
 * unchanged, null included.
 */
package com.lanlalor.cyclingworld.bean;

public class ActivityBean {
    private String actApplyCode;
    private String actIcon;
    private String actId;
    private String actName;
    private String activityTypeName;
    /**
     * Kept as a raw string; no set of allowed values is checked here.
     */
    private String approveStatus;
    private String assAddress;
    private String endTime;
    /**
     * havePeople and maxPeople are strings, so comparing them needs parsing first. An empty or
     * non-numeric value is not rejected here.
     */
    private String havePeople;
    /**
     * id and actId are separate fields, and nothing here keeps them related.
     */
    private String id;
    private String maxPeople;
    /**
     * Paired with endTime, but neither is parsed or checked against the other here, so endTime may
     * hold a value earlier than startTime.
     */
    private String startTime;
    private String status;


    public String getApproveStatus() {
        return approveStatus;
    }

    public void setApproveStatus(String approveStatus) {
        this.approveStatus = approveStatus;
    }

    public String getActApplyCode() {
        return actApplyCode;
    }

    public void setActApplyCode(String actApplyCode) {
        this.actApplyCode = actApplyCode;
    }

    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    public String getAssAddress() {
        return assAddress;
    }

    public void setAssAddress(String assAddress) {
        this.assAddress = assAddress;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getActivityTypeName() {
        return activityTypeName;
    }

    public void setActivityTypeName(String activityTypeName) {
        this.activityTypeName = activityTypeName;
    }

    public String getHavePeople() {
        return havePeople;
    }

    public void setHavePeople(String havePeople) {
        this.havePeople = havePeople;
    }

    public String getActIcon() {
        return actIcon;
    }

    public void setActIcon(String actIcon) {
        this.actIcon = actIcon;
    }

    public String getMaxPeople() {
        return maxPeople;
    }

    public void setMaxPeople(String maxPeople) {
        this.maxPeople = maxPeople;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getActName() {
        return actName;
    }

    public void setActName(String actName) {
        this.actName = actName;
    }
}
