/*
 * Holds a single praise entry as two String properties, an ID and a name, both null until set and
 * never checked.
 */
package com.lanlalor.cyclingworld.bean;

public class PraisesBean {
	private String praiseID;
	private String praisename;
	public String getPraiseID() {
		return praiseID;
	}
	public void setPraiseID(String praiseID) {
		this.praiseID = praiseID;
	}
	public String getPraisename() {
		return praisename;
	}
	public void setPraisename(String praisename) {
		this.praisename = praisename;
	}
}
