package com.galsario.remote.gamepad.editor;

import com.galsario.remote.gamepad.profile.dao.LayoutGravity;
import com.galsario.remote.gamepad.profile.dao.WidgetInfo;

/**
 * Setters for a widget's skin, size and placement; JoystickInfoEditor adds its own single-length
 * setSize.
 */
public interface WidgetInfoEditor extends DeviceInfoEditor {
    
    public void setSkin(String normal, String activated, String pressed, String disabled);
    public void setSize(int width, int height);
    public void setLayout(int x, int y, int relX, int relY);
    public void setGravity(LayoutGravity lg);
    public WidgetInfo getWidget();
}
