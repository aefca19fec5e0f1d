/*
 * Gyroscope device data: per-axis maximum thresholds and a device update interval, reported as
 * DeviceType.GYROSCOPE and copied from any GyroscopeInfo after the base copies the repeat policy
 * and actions.
 */
package com.galsario.remote.gamepad.profile.dao;

public class DefaultGyroscopeInfo extends DefaultDeviceInfo implements GyroscopeInfo {

	private static final long serialVersionUID = -3027137035980155593L;
	
	public DefaultGyroscopeInfo() {
		
	}
	public DefaultGyroscopeInfo(GyroscopeInfo data) {
		super(data);
		x_max_threshold = data.getThresholdX();
		y_max_threshold = data.getThresholdY();
		z_max_threshold = data.getThresholdZ();
		device_update_interval = data.getDeviceUpdateInterval();
	}
	
	@Override
	public DeviceType getDeviceType() {
		return DeviceType.GYROSCOPE;
	}
	@Override
	public float getThresholdX() {
		return x_max_threshold;
	}
	@Override
	public float getThresholdY() {
		return y_max_threshold;
	}
	@Override
	public float getThresholdZ() {
		return z_max_threshold;
	}
	@Override
	public float getDeviceUpdateInterval() {
		return device_update_interval;
	}

	
	/**
	 * All four values are zero after the no-argument constructor.
	 */
	public float x_max_threshold;
	public float y_max_threshold;
	public float z_max_threshold;
	public float device_update_interval;

}
