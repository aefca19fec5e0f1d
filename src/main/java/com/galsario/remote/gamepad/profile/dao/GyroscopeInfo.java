/*
 * Read-only view of a gyroscope device: a rotation threshold per axis, an update interval, and
 * trigger names that pair an axis with a rotation direction.
 */
package com.galsario.remote.gamepad.profile.dao;

public interface GyroscopeInfo extends DeviceInfo
{
    enum Axis
    {
        X,
        Y,
        Z
    }

    enum Direction
    {
        CW,
        CCW
    }

    float getThresholdX();

    float getThresholdY();

    float getThresholdZ();

    float getDeviceUpdateInterval();

    /**
     * Each trigger name is the axis enum name, a hyphen, then the direction name. For example, X
     * with CW gives "X-CW", because these enums keep the default toString.
     */
    String TRIGGER_X_CW = Axis.X + "-" + Direction.CW;
    String TRIGGER_Y_CW = Axis.Y + "-" + Direction.CW;
    String TRIGGER_Z_CW = Axis.Z + "-" + Direction.CW;

    String TRIGGER_X_CCW = Axis.X + "-" + Direction.CCW;
    String TRIGGER_Y_CCW = Axis.Y + "-" + Direction.CCW;
    String TRIGGER_Z_CCW = Axis.Z + "-" + Direction.CCW;
}
