/*
 * Holds one route for a selectable list as String properties. Two fields start non-null: isCheck
 * at "2" and isMyRoad at "0", so a fresh entry reads as those states before any setter runs. All
 * other fields stay null until set. No setter checks its argument, so isCheck can hold strings
 * outside its three listed codes.
 */
package com.lanlalor.cyclingworld.bean;

/**
 * 路线组建
 */
public class RoadsBean {
	
	private String routeTrack;
	private String routeKm;
	private String routeName;
	private String id;
	private String isCheck = "2";//2：单选框可用，1：已选中，0：不可用
	private String routeCode;
    private String thumbIcon;
    /**
     * Defaults to "0" until setIsMyRoad is called; this class itself never reads or interprets the
     * value.
     */
    private String isMyRoad="0";

    public String getIsMyRoad() {
        return isMyRoad;
    }

    public void setIsMyRoad(String isMyRoad) {
        this.isMyRoad = isMyRoad;
    }

    public String getRouteCode() {
		return routeCode;
	}
	public void setRouteCode(String routeCode) {
		this.routeCode = routeCode;
	}
	public String getThumbIcon() {
		return thumbIcon;
	}
	public void setThumbIcon(String thumbIcon) {
		this.thumbIcon = thumbIcon;
	}
	public String getIsCheck() {
		return isCheck;
	}
	public void setIsCheck(String isCheck) {
		this.isCheck = isCheck;
	}
	public String getRouteName() {
		return routeName;
	}
	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}
	public String getRouteKm() {
		return routeKm;
	}
	public void setRouteKm(String routeKm) {
		this.routeKm = routeKm;
	}
	public String getRouteTrack() {
		return routeTrack;
	}
	public void setRouteTrack(String routeTrack) {
		this.routeTrack = routeTrack;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	

}
