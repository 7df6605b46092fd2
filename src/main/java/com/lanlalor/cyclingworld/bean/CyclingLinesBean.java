/*
 * Holds one cycling record as plain mutable properties. Every scalar is a String, so numbers,
 * times and flags stay as text and callers must parse them before doing arithmetic. Two ArrayLists
 * carry nested CommentsBean and PraisesBean items. The getters return the same list references the
 * setters stored, so changes made through either side are shared. No setter validates its input,
 * and every field except praiseStatus is null until its setter runs.
 */
package com.lanlalor.cyclingworld.bean;

import java.util.ArrayList;

public class CyclingLinesBean {

	/**
	 * Like every scalar field here, this is kept exactly as set; nothing in the class converts it,
	 * checks its format or derives it from other fields.
	 */
	private String accUp;
	private String avgSpeed;
	private String sumKm;
	private String sumH;
	private String memberName;
	private String attenCount;
	private String bikeSecond;
	private String headImgUrl;
	private String beAttenCount;
	/**
	 * Stored independently of otherMemberId; the bean never compares or links the two IDs.
	 */
	private String memberId;
	private String sex;
	private String otherMemberId;
	private String hismemberName;
	private String attenStatus;
	private String activityCount;
	private String maxSpeed;
	/**
	 * Paired with endTime, and both are stored as unparsed text, so the bean neither checks that
	 * they are valid times nor that the start comes before the end.
	 */
	private String startTime;
	private String photoUrls;
	private String accDown;
	private String id;
	private String description;
	private String isGenRoute;
	private String thumbIcon;
	private String createTime;
	private String hisheadImgUrl;
	private String endTime;
	private String bikeH;
	private String brTrack;
	private String bikePosition;
	/**
	 * Starts as "0" rather than null, so a freshly built bean reports "0" from getPraiseStatus
	 * until setPraiseStatus replaces it.
	 */
	private String praiseStatus = "0";
	/**
	 * Null until setList runs, so callers iterating getList on a fresh bean must handle null
	 * rather than an empty list.
	 */
	private ArrayList<CommentsBean> list;
	/**
	 * Same contract as list: null until setPraiselist runs, and getPraiselist hands back that
	 * exact instance.
	 */
	private ArrayList<PraisesBean> praiselist;


	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHismemberName() {
		return hismemberName;
	}

	public void setHismemberName(String hismemberName) {
		this.hismemberName = hismemberName;
	}

	public String getActivityCount() {
		return activityCount;
	}

	public void setActivityCount(String activityCount) {
		this.activityCount = activityCount;
	}

	public String getHisheadImgUrl() {
		return hisheadImgUrl;
	}

	public void setHisheadImgUrl(String hisheadImgUrl) {
		this.hisheadImgUrl = hisheadImgUrl;
	}

	public String getBeAttenCount() {
		return beAttenCount;
	}

	public void setBeAttenCount(String beAttenCount) {
		this.beAttenCount = beAttenCount;
	}

	public String getAttenCount() {
		return attenCount;
	}

	public void setAttenCount(String attenCount) {
		this.attenCount = attenCount;
	}

	public String getAttenStatus() {
		return attenStatus;
	}

	public void setAttenStatus(String attenStatus) {
		this.attenStatus = attenStatus;
	}

	public String getOtherMemberId() {
		return otherMemberId;
	}

	public void setOtherMemberId(String otherMemberId) {
		this.otherMemberId = otherMemberId;
	}


	public String getBikeSecond() {
		return bikeSecond;
	}

	public void setBikeSecond(String bikeSecond) {
		this.bikeSecond = bikeSecond;
	}

	public String getBikePosition() {
		return bikePosition;
	}

	public void setBikePosition(String bikePosition) {
		this.bikePosition = bikePosition;
	}

	public ArrayList<PraisesBean> getPraiselist() {
		return praiselist;
	}

	/**
	 * Keeps the caller's list instance rather than a copy, so later additions or removals by the
	 * caller are visible through getPraiselist.
	 */
	public void setPraiselist(ArrayList<PraisesBean> praiselist) {
		this.praiselist = praiselist;
	}

	public ArrayList<CommentsBean> getList() {
		return list;
	}

	/**
	 * Keeps the caller's list instance rather than a copy; passing null puts the field back to its
	 * unset state.
	 */
	public void setList(ArrayList<CommentsBean> list) {
		this.list = list;
	}

	public String getPraiseStatus() {
		return praiseStatus;
	}

	/**
	 * Accepts any value, including null, which replaces the "0" default for later reads.
	 */
	public void setPraiseStatus(String praiseStatus) {
		this.praiseStatus = praiseStatus;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}


	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public String getSumH() {
		return sumH;
	}

	public void setSumH(String sumH) {
		this.sumH = sumH;
	}

	public String getSumKm() {
		return sumKm;
	}

	public void setSumKm(String sumKm) {
		this.sumKm = sumKm;
	}

	public String getAccUp() {
		return accUp;
	}

	public void setAccUp(String accUp) {
		this.accUp = accUp;
	}

	public String getAccDown() {
		return accDown;
	}

	public void setAccDown(String accDown) {
		this.accDown = accDown;
	}

	public String getAvgSpeed() {
		return avgSpeed;
	}

	public void setAvgSpeed(String avgSpeed) {
		this.avgSpeed = avgSpeed;
	}

	public String getBikeH() {
		return bikeH;
	}

	public void setBikeH(String bikeH) {
		this.bikeH = bikeH;
	}

	public String getMaxSpeed() {
		return maxSpeed;
	}

	public void setMaxSpeed(String maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public String getThumbIcon() {
		return thumbIcon;
	}

	public void setThumbIcon(String thumbIcon) {
		this.thumbIcon = thumbIcon;
	}

	public String getBrTrack() {
		return brTrack;
	}

	public void setBrTrack(String brTrack) {
		this.brTrack = brTrack;
	}

	public String getIsGenRoute() {
		return isGenRoute;
	}

	public void setIsGenRoute(String isGenRoute) {
		this.isGenRoute = isGenRoute;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPhotoUrls() {
		return photoUrls;
	}

	public void setPhotoUrls(String photoUrls) {
		this.photoUrls = photoUrls;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
