/*
 * Widget view of a scrollbar that adds only a vertical or horizontal orientation.
 */
package com.galsario.remote.gamepad.profile.dao;

public interface ScrollbarInfo extends WidgetInfo
{
    enum Orientation
    {
        VERTICAL,
        HORIZONTAL
    }

    Orientation getOrientation();
}
