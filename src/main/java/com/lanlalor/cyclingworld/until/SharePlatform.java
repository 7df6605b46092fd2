/*
 * Holds the outcome of a share or third-party login as six strings with plain getters and setters;
 * nothing is validated, and unset fields stay null.
 */
package com.lanlalor.cyclingworld.until;

/**
 * 分享/第三方登录结果：平台名与用户信息
 */
public class SharePlatform {
	/**
	 * The platform name as set by the caller; no list of allowed values is kept here.
	 */
	private String platform;
	private String nickName;
	private String userID;
	private String headPic;
	private String sex;
	private String token;

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
