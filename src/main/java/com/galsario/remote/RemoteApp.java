package com.galsario.remote;

import android.app.Application;

import com.galsario.remote.utils.SystemInfo;

public class RemoteApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Default value before SystemInfo is initialized
        JNILib.nativeSetOption(21, 1);
        // Setup SystemInfo Board Platform
        SystemInfo.initialize(getApplicationContext());
        // Replaces the default of 1 with the detected board platform. SystemInfo.initialize must
        // run first.
        JNILib.nativeSetOption(21, SystemInfo.getBoardPlatform());
    }
}
