/*
 * Setter contract for a widget's skin images, size, layout margins and gravity, extending
 * DeviceInfoEditor; getWidget returns the edited widget info.
 */
package com.galsario.remote.gamepad.editor;

import com.galsario.remote.gamepad.profile.dao.LayoutGravity;
import com.galsario.remote.gamepad.profile.dao.WidgetInfo;

public interface WidgetInfoEditor extends DeviceInfoEditor {
    
    public void setSkin(String fgUp, String fgDown, String bgUp, String bgDown);
    public void setSize(int width, int height);
    public void setLayout(int left, int right, int top, int bottom);
    public void setGravity(LayoutGravity lg);
    public WidgetInfo getWidget();
}
