/*
 * Holds one person who registered for an activity, as plain string fields: identity, contact and
 * emergency-contact details, insurance meal payment and refusal reason. Only isseleted has a
 * default value, so a new entry starts unselected and every other field is null until it is set.
 */
package com.lanlalor.cyclingworld.bean;

/**
 * 活动报名人员
 */
public class ApplyPersonnelsBean {
    private String id;
    private String memberId;
    private String name;
    private String nickname;
    private String headImgUrl;
    private String createTime;
    private String mobile;
    private String idcard;
    private String urgName;
    private String urgMobile;
    private String insMealPay;
    /**
     * Text of the refusal reason, stored as a plain string.
     */
    private String refusalReasons;
    /**
     * Kept as text, so callers compare it with "0" or "1" rather than testing a boolean.
     */
    private String isseleted = "0";//0：未选中，1：已选中

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getUrgName() {
        return urgName;
    }

    public void setUrgName(String urgName) {
        this.urgName = urgName;
    }

    public String getUrgMobile() {
        return urgMobile;
    }

    public void setUrgMobile(String urgMobile) {
        this.urgMobile = urgMobile;
    }

    public String getInsMealPay() {
        return insMealPay;
    }

    public void setInsMealPay(String insMealPay) {
        this.insMealPay = insMealPay;
    }

    public String getRefusalReasons() {
        return refusalReasons;
    }

    public void setRefusalReasons(String refusalReasons) {
        this.refusalReasons = refusalReasons;
    }

    public String getIsseleted() {
        return isseleted;
    }

    public void setIsseleted(String isseleted) {
        this.isseleted = isseleted;
    }
}
