/*
 * Button widget data that adds a toggle mode and a default icon to the base widget fields.
 */
package com.galsario.remote.gamepad.profile.dao;

public class DefaultButtonInfo extends DefaultWidgetInfo implements ButtonInfo {
	private static final long serialVersionUID = 1632361791718310855L;
	
	public DefaultButtonInfo() {
	}
	
	public DefaultButtonInfo(ButtonInfo item) {
		super(item);
		bToggleMode = item.getToggleMode();
	}
	
	@Override
	public DeviceType getDeviceType() {
		return DeviceType.BUTTON;
	}
	
	@Override
	public boolean getToggleMode() {
		return bToggleMode;
	}
	
	@Override
	public String getDefaultIcon() {
		// On first call falls back to the foreground-up image and caches it; a copied button
		// starts with null and resolves it again.
		if(mDefaultIcon == null) mDefaultIcon = getForegroundUp();
		return mDefaultIcon;
	}
	
	public String mDefaultIcon;
	public boolean bToggleMode;
}
