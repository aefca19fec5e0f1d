package com.galsario.remote.gamepad.profile.dao;

/**
 * A device shown on screen: where it sits (gravity and margins in dp), its size in dp and its
 * skins (drawable names).
 */
public interface WidgetInfo extends DeviceInfo {
    LayoutGravity getGravity();

    int getMarginLeft();

    int getMarginRight();

    int getMarginTop();

    int getMarginBottom();

    int getWidth();

    int getHeight();

    boolean isVisible();

    String getBackgroundUp();

    String getBackgroundDown();

    String getForegroundUp();

    String getForegroundDown();
}
