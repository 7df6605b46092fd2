/*
 * Holds one comment as ten text fields with plain getters and setters. memberId, nickname and
 * headImgUrl describe one member, and beMemberId and beMemberName describe another. parentId and
 * bikeRecordId link the comment to other records by identifier. The bean stores these links as
 * given and never checks that they match or exist, and every field is null until set.
 */
package com.lanlalor.cyclingworld.bean;

/**
 * 评论
 */
public class CommentsBean {
    private String id;
    private String memberId;
    private String nickname;
    private String comment;
    /**
     * Stored as received text, so any date comparison or formatting must parse it first.
     */
    private String createTime;
    private String headImgUrl;
    private String bikeRecordId;
    private String beMemberId;
    private String beMemberName;
    private String parentId;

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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getBikeRecordId() {
        return bikeRecordId;
    }

    public void setBikeRecordId(String bikeRecordId) {
        this.bikeRecordId = bikeRecordId;
    }

    public String getBeMemberId() {
        return beMemberId;
    }

    public void setBeMemberId(String beMemberId) {
        this.beMemberId = beMemberId;
    }

    public String getBeMemberName() {
        return beMemberName;
    }

    public void setBeMemberName(String beMemberName) {
        this.beMemberName = beMemberName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
