/*
 * Read-only view of a named, titled profile that holds separate lists of widgets, devices and
 * gestures.
 */
package com.galsario.remote.gamepad.profile.dao;

import java.io.Serializable;
import java.util.List;

public interface ProfileInfo extends Serializable
{
    String getName();

    String getTitle();

    List<WidgetInfo> getWidgetList();

    List<DeviceInfo> getDeviceList();
    List<GestureInfo> getGestureList();
}
