package com.galsario.remote.session.support;

import android.view.MotionEvent;

import com.galsario.remote.JNILib;

/**
 * Trackball as a relative mouse: rolling moves the remote pointer (138) by the scaled distance,
 * pressing the ball is the left button (5 down, 6 up) at the pointer.
 */
public class GenericTrackballSupport {
    /**
     * A trackball reports fractions of a notch; one notch moves the pointer this many pixels.
     */
    private static final float MOVE_SCALE = 20f;

    public boolean onTrackballEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            JNILib.nativeSendMouseEvent(0x00008A, Math.round(event.getX() * MOVE_SCALE),
                    Math.round(event.getY() * MOVE_SCALE), 0);
            return true;
        case MotionEvent.ACTION_DOWN:
            JNILib.nativeSendMouseEventX(5, 0, 0);
            return true;
        case MotionEvent.ACTION_UP:
            JNILib.nativeSendMouseEventX(6, 0, 0);
            return true;
        default:
            return false;
        }
    }
}
