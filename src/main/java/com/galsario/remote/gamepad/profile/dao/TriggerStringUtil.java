/*
 * Turns trigger strings into gyroscope axis, gyroscope direction and joystick region enum
 * constants; valueOf throws IllegalArgumentException when the extracted text names no constant.
 */
package com.galsario.remote.gamepad.profile.dao;

/**
 * Utility Class for trigger string.
 */
public class TriggerStringUtil {

    public static GyroscopeInfo.Axis getGyroscopeAxis(String trigger) {
        // the axis is the first character of the trigger
        String axis = trigger.substring(0, 1);
        return GyroscopeInfo.Axis.valueOf(axis);
    }

    public static GyroscopeInfo.Direction getGyroscopeDirection(String trigger) {
        // Takes the text after the first '-', so "a-b" gives "b".
        int pos = trigger.indexOf('-');
        return GyroscopeInfo.Direction.valueOf(trigger.substring(pos + 1));
    }

    public static JoystickInfo.Region getJoystickRegion(String trigger) {
        int pos = trigger.indexOf('-');
        // With no '-', the whole string is the region.
        if (pos == -1) {
            pos = trigger.length();
        }
        return JoystickInfo.Region.valueOf(trigger.substring(0, pos));
    }

}
