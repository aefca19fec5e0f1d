package com.galsario.remote.gamepad;

/**
 * Integer keys for profile settings; each key must stay distinct.
 */
public class ProfileSettings {
    /**
     * The key to gyroscope power onoff settings
     */
    public static final int KEY_GYROSCOPE_POWER = 1;

    /** Current scrollbar visibility from {@link android.view.View}. */
    public static final int KEY_SCROLLBAR_VISIBILITY = 2;
}
