/*
 * Maps a pinch to message-11 mouse events whose step grows with how far the zoom factor has moved
 * from the gesture start, with that step placed in the upper 16 bits of the last argument.
 */
package com.galsario.remote.gamepad.support.gesture;

import android.view.MotionEvent;

import com.galsario.remote.gesture.MultiGestureDetector;
import com.galsario.remote.utils.InputEventHelper;

public class GameWowListener extends GameGestureListener {
    private static final String TAG = "IRISView";
    private static final boolean DEBUG = false;

    public GameWowListener() {
        mZoomListener = new WowOnZoomListener();
    }

    private class WowOnZoomListener implements MultiGestureDetector.OnFingerZoomListener {

        @Override
        public void onZoomStarted(MotionEvent e) {
        }

        @Override
        public void onZooming(MotionEvent e, float relativeToStart) {
            // Based on the factor since the gesture start, not since the last callback, so each
            // callback sends the total so far: 1.25 gives -5, 0.9 gives 2, and any factor within
            // 0.05 of 1 gives 0.
            int deltaY = (int) ((relativeToStart - 1) * -20);

            int msg = 11;
            InputEventHelper.sendMouseEvent(msg, 0, 0, deltaY << 16);
        }

        @Override
        public void onZoomEnded(MotionEvent e) {

        }

    }

}
