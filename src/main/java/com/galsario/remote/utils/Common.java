/*
 * Holds fixed build switches behind getters, plus small helpers the rest of the app shares: the
 * default preference store, display metrics, store links, server-type names and video-mode
 * selection. The metrics live in one static slot written by setDisplayMetrics and read by
 * getDisplayMetrics, which falls back to the system's metrics until it is set.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.galsario.remote.SessionContext;

/**
 * Build flags and app-wide helpers.
 */
public class Common {
    /**
     * These are compile-time constants; changing a switch needs a rebuild, and code guarded by a
     * false one can be left out by the compiler.
     */
    private static final boolean FREE_MODE = false;
    private static final boolean RELEASE_MODE = true;
    private static final boolean ENABLE_GAME_MODE = true;
    private static final boolean ENABLE_INTERNET_DISCOVERY = true;
    private static final boolean ENABLE_DB_CRYPT = false;
    private static final boolean ENABLE_TWO_FINGER_PAN = false;
    private static final boolean ENABLE_VIRTUAL_JOYSTICK = false;

    /** Selects the provider authority; this build has only the default one. */
    private static final int RELEASE_KEY_CODE = 0;

    /**
     * Stays null until setDisplayMetrics is called; getDisplayMetrics covers that case.
     */
    private static DisplayMetrics sDisplayMetrics;

    public static boolean isFreeMode() {
        return FREE_MODE;
    }

    public static boolean isReleaseMode() {
        return RELEASE_MODE;
    }

    public static boolean isEnableGameMode() {
        return ENABLE_GAME_MODE;
    }

    public static boolean isEnableInternetDiscovery() {
        return ENABLE_INTERNET_DISCOVERY;
    }

    public static boolean isEnableDBCrypt() {
        return ENABLE_DB_CRYPT;
    }

    public static boolean isEnableTwoFingerPan() {
        return ENABLE_TWO_FINGER_PAN;
    }

    public static boolean isEnableVirtualJoystick() {
        return ENABLE_VIRTUAL_JOYSTICK;
    }

    public static int getReleaseKeyCode() {
        return RELEASE_KEY_CODE;
    }

    /**
     * The store shared by app-wide settings such as USRTRACK (read by TrackingAgent) and the
     * first-run and rating flags.
     */
    public static SharedPreferences getDefaultPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setDisplayMetrics(DisplayMetrics metrics) {
        sDisplayMetrics = metrics;
    }

    /**
     * The metrics MainActivity stored, or the system's before it has.
     */
    public static DisplayMetrics getDisplayMetrics() {
        // Before anything is stored, the metrics come from Resources.getSystem(), which knows
        // nothing of this app's own configuration.
        return sDisplayMetrics != null ? sDisplayMetrics : Resources.getSystem().getDisplayMetrics();
    }

    /**
     * The analytics key; the analytics service is not part of this build.
     */
    public static String getFlurryKey() {
        return "";
    }

    public static String getShareThisPrefixLink() {
        return "https://play.google.com/store/apps/details?id=";
    }

    public static Uri getRatingURI(Context context) {
        return Uri.parse("market://details?id=" + context.getPackageName());
    }

    public static String getServerType(int type) {
        // Only type 3 maps to "Mac"; every other value, including unknown ones, gives "Windows".
        switch (type) {
        case 3:
            return "Mac";
        default:
            return "Windows";
        }
    }

    /**
     * Every mode draws on a canvas. Compatible mode decodes in software; otherwise MediaCodec
     * decodes where the system has it (API 16).
     */
    public static void selectVideoMode(SessionContext.VideoMode mode, boolean compatibleMode) {
        // Render and thread type are fixed; only the decoder depends on the arguments.
        mode.mRenderType = SessionContext.RENDER_TYPE_CANVAS;
        mode.mThreadType = SessionContext.DECODER_TYPE_COMMON;
        // Example: compatibleMode false on API 21 picks MediaCodec; the same on API 15, or
        // compatibleMode true on any level, picks the common decoder.
        if (!compatibleMode && Build.VERSION.SDK_INT >= 16) {
            mode.mDecoderType = SessionContext.DECODER_TYPE_MEDIACODEC;
        } else {
            mode.mDecoderType = SessionContext.DECODER_TYPE_COMMON;
        }
    }
}
