// Test helper: builds a BDLocation as the positioning would report it (the stand-in's fields are package-private).
package com.baidu.location;

public final class Fixes {
	/**
	 * Every fix reports a radius and a speed; longitude is always 114.3, so tests vary only
	 * latitude.
	 */
	public static BDLocation fix(int type, int satellites, float radius, double latitude, float speed, String time) {
		BDLocation l = new BDLocation();
		l.locType = type;
		l.satelliteNumber = satellites;
		l.hasRadius = true;
		l.radius = radius;
		l.latitude = latitude;
		l.longitude = 114.3;
		l.hasSpeed = true;
		l.speed = speed;
		l.time = time;
		return l;
	}
}
