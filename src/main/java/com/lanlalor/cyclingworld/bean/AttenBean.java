/*
 * Plain data holder for one member entry, with a getter and setter for each field and no other
 * logic. Every value, including number-like ones such as sumKm and ranking, is stored and returned
 * as the String it was given.
 */
package com.lanlalor.cyclingworld.bean;

public class AttenBean {
    private String memberId;
    private String localPlaceName;
    /**
     * Kept as a raw string; callers compare it themselves, and no allowed values are enforced
     * here.
     */
    private String isAttention;
    private String nickName;
    private String headImgUrl;
    /**
     * Not parsed, so its units and number format are whatever the source supplies.
     */
    private String sumKm;
    private String ranking;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getLocalPlaceName() {
        return localPlaceName;
    }

    public void setLocalPlaceName(String localPlaceName) {
        this.localPlaceName = localPlaceName;
    }

    public String getIsAttention() {
        return isAttention;
    }

    public void setIsAttention(String isAttention) {
        this.isAttention = isAttention;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getSumKm() {
        return sumKm;
    }

    public void setSumKm(String sumKm) {
        this.sumKm = sumKm;
    }

    public String getRanking() {
        return ranking;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }
}
