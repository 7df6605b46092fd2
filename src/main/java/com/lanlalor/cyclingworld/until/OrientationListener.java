/*
 * Wraps the orientation sensor and forwards the azimuth to one callback, skipping changes of 1
 * degree or less. Set the callback before start, since events call it without a null check. stop
 * unregisters this object from every sensor it listens to.
 */
package com.lanlalor.cyclingworld.until;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向传感器：回调手机朝向（方位角，单位度）
 */
public class OrientationListener implements SensorEventListener {
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private float lastX;
	private OnOrientationListener mOnOrientationListener;

	public OrientationListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	}

	/**
	 * 开始监听
	 */
	public void start() {
		// On devices without the sensor nothing is registered, so no callbacks arrive.
		if (mSensor != null) {
			mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	/**
	 * 停止监听
	 */
	public void stop() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			float x = event.values[0];
			// 变化超过1度才回调
			if (Math.abs(x - lastX) > 1.0) {
				mOnOrientationListener.onOrientationChanged(x);
			}
			// lastX updates on every event, so each reading is compared with the previous reading,
			// not with the last one reported: a drift of 0.6 degrees per event never triggers a
			// callback.
			lastX = x;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
		this.mOnOrientationListener = onOrientationListener;
	}

	public interface OnOrientationListener {
		void onOrientationChanged(float x);
	}
}
