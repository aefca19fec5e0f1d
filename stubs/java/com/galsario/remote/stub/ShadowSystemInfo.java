package com.galsario.remote.stub;

import android.os.SystemProperties;

import com.galsario.remote.utils.SystemInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN: SystemInfo's one native, the system property lookup, answered from the device's
 * properties.
 */
@Implements(SystemInfo.class)
public class ShadowSystemInfo {

    @Implementation
    protected static String getProperty(String key) {
        return SystemProperties.get(key, "");
    }
}
