/*
 * Scrollbar widget data that adds only an orientation to the base widget fields, reported as
 * DeviceType.SCROLLBAR and copied from any ScrollbarInfo.
 */
package com.galsario.remote.gamepad.profile.dao;

public class DefaultScrollbarInfo extends DefaultWidgetInfo implements ScrollbarInfo {

	private static final long serialVersionUID = -1985774024224998456L;

	public DefaultScrollbarInfo() {
	}
	public DefaultScrollbarInfo(ScrollbarInfo data) {
		super(data);
		eOrientation = data.getOrientation();
	}
	
	@Override
	public DeviceType getDeviceType() {
		return DeviceType.SCROLLBAR;
	}
	
	@Override
	public Orientation getOrientation() {
		return eOrientation;
	}
	public Orientation eOrientation;
}
