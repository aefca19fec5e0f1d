/*
 * Nine anchor positions for widget gravity, each naming a horizontal part and then a vertical
 * part.
 */
package com.galsario.remote.gamepad.profile.dao;

public enum LayoutGravity
{
    LEFT_TOP,
    LEFT_MIDDLE,
    LEFT_BOTTOM,
    CENTER_TOP,
    CENTER_MIDDLE,
    CENTER_BOTTOM,
    RIGHT_TOP,
    RIGHT_MIDDLE,
    RIGHT_BOTTOM,
}
