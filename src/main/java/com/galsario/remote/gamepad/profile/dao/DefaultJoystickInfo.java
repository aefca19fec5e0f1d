/*
 * Joystick widget data: a mode, the pad and nub radii, the minimum and maximum radius the nub can
 * move, and the touch radius, copied from any JoystickInfo after the base widget fields.
 */
package com.galsario.remote.gamepad.profile.dao;

public class DefaultJoystickInfo extends DefaultWidgetInfo implements JoystickInfo {

	private static final long serialVersionUID = 4236476534857841993L;

	public DefaultJoystickInfo() {
	}
	public DefaultJoystickInfo(JoystickInfo data) {
		super(data);
		eMode = data.getJoystickMode();
		pad_radius = data.getPadRadius();
		nub_radius = data.getNubRadius();
		nub_movable_max_radius = data.getNubMoveRadiusMax();
		nub_movable_min_radius = data.getNubMoveRadiusMin();
		touch_valid_radius = data.getTouchRadius();
	}
	
	/**
	 * Reported as a joystick whatever the mode.
	 */
	@Override
	public DeviceType getDeviceType() {
		return DeviceType.JOYSTICK;
	}
	
	@Override
	public JoystickMode getJoystickMode() {
		return eMode;
	}
	@Override
	public float getPadRadius() {
		return pad_radius;
	}
	@Override
	public float getNubRadius() {
		return nub_radius;
	}
	@Override
	public float getNubMoveRadiusMax() {
		return nub_movable_max_radius;
	}
	@Override
	public float getNubMoveRadiusMin() {
		return nub_movable_min_radius;
	}
	@Override
	public float getTouchRadius() {
		return touch_valid_radius;
	}

	/**
	 * After the no-argument constructor the mode is null and every radius is zero.
	 */
	public JoystickMode eMode;
	public float pad_radius;
	public float nub_radius;
	public float nub_movable_max_radius;
	public float nub_movable_min_radius;
	public float touch_valid_radius;
	
}
