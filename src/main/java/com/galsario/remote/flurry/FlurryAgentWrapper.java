package com.galsario.remote.flurry;

import android.content.Context;
import android.util.Log;

import com.galsario.remote.utils.Common;

import java.util.Map;

/**
 * The analytics calls of the app. The analytics service is not part of this build: events are
 * only written to the log, and only while tracking is on (pref USRTRACK).
 */
public class FlurryAgentWrapper {
    private static final String TAG = "FlurryAgent";
    private static volatile boolean sEnabled = true;

    public static void onStartSession(Context context) {
        sEnabled = Common.getDefaultPrefs(context.getApplicationContext()).getBoolean("USRTRACK", true);
        if (sEnabled) {
            Log.d(TAG, "session start " + context.getClass().getSimpleName());
        }
    }

    public static void onEndSession(Context context) {
        if (sEnabled) {
            Log.d(TAG, "session end " + context.getClass().getSimpleName());
        }
    }

    public static void setTrackingEnabled(Context context, boolean enabled) {
        sEnabled = enabled;
    }

    public static void logEvent(String event) {
        logEvent(event, null, false);
    }

    public static void logEvent(String event, Map<String, String> params) {
        logEvent(event, params, false);
    }

    public static void logEvent(String event, Map<String, String> params, boolean timed) {
        if (sEnabled) {
            Log.d(TAG, "event " + event + (params == null ? "" : " " + params) + (timed ? " timed" : ""));
        }
    }

    public static void endTimedEvent(String event) {
        if (sEnabled) {
            Log.d(TAG, "end " + event);
        }
    }
}
