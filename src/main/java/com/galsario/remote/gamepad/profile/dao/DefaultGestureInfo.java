/*
 * Gesture device data: an enable flag, mouse-click, move-mode, trigger-position and gesture-type
 * settings, and a sensitivity. The copy constructor copies these field by field from any
 * GestureInfo, after the base copies the repeat policy and actions.
 */
package com.galsario.remote.gamepad.profile.dao;

import com.galsario.remote.gamepad.dialog.GamepadGestureMapDialog;

public class DefaultGestureInfo	extends DefaultDeviceInfo implements GestureInfo {
	
	
	private static final long serialVersionUID = 8267754896932466261L;

	public DefaultGestureInfo() {
		
	}
	public DefaultGestureInfo(GestureInfo data) {
		// super copies the repeat policy and deep-copies the actions.
		super(data);
		mMouseClick = data.getMouseClick();
		mMoveMode = data.getMoveMode();
		mTriggerPosition = data.getTriggerPosition();
		mSensitivity = data.getSensitivity();
		mType = data.getType();
		mEnable = data.isEnabled();
	}
	

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.GESTURE;
	}


	@Override
	public boolean isEnabled() {
		return mEnable;
	}

	@Override
	public GamepadGestureMapDialog.MouseClickType getMouseClick() {
		return mMouseClick;
	}
	
	@Override
	public GamepadGestureMapDialog.TriggerPositionType getTriggerPosition() {
		return mTriggerPosition;
	}
	
	@Override
	public GamepadGestureMapDialog.MoveModeType getMoveMode() {
		return mMoveMode;
	}
	
	@Override
	public GamepadGestureMapDialog.GestureType getType() {
		return mType;
	}
	
	@Override
	public int getSensitivity() {
		return mSensitivity;
	}

	/**
	 * Gestures start enabled. The no-argument constructor leaves the enum settings null and the
	 * sensitivity zero.
	 */
	public boolean mEnable = true;		
	public GamepadGestureMapDialog.MouseClickType mMouseClick;
	public int mSensitivity;
	public GamepadGestureMapDialog.TriggerPositionType mTriggerPosition;
	public GamepadGestureMapDialog.MoveModeType mMoveMode;
	public GamepadGestureMapDialog.GestureType mType;

}
