/*
 * Maps the end of a pinch to two keyboard events for key code 0x36, the first with second argument
 * 0 and the next with 1. Nothing is sent while the pinch starts or progresses, and other gestures
 * keep whatever the inherited setters install.
 */
package com.galsario.remote.gamepad.support.gesture;

import android.view.MotionEvent;

import com.galsario.remote.gesture.MultiGestureDetector;
import com.galsario.remote.utils.InputEventHelper;

public class GameDiabloListener extends GameGestureListener {
    private static final String TAG = "IRISView";
    private static final boolean DEBUG = false;

    public GameDiabloListener() {
        mZoomListener = new DiabloOnZoomListener();
    }

    private class DiabloOnZoomListener implements MultiGestureDetector.OnFingerZoomListener {

        @Override
        public void onZoomStarted(MotionEvent e) {
        }

        @Override
        public void onZoomEnded(MotionEvent e) {
            // Sent once per pinch no matter how far the fingers moved, because the zoom factor is
            // never read.
            InputEventHelper.sendKeyboardEvent(0x36, 0);
            InputEventHelper.sendKeyboardEvent(0x36, 1);
        }

        @Override
        public void onZooming(MotionEvent e, float relativeToStart) {
        }

    }

}
