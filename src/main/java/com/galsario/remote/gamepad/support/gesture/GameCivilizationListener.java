/*
 * Turns two-finger pinch and scroll gestures into message-11 mouse events. The last argument of
 * each event packs signed deltas into 16-bit halves. The constructor replaces the inherited zoom
 * and two-finger scroll listeners, so a later setTwoFingerDragAction call with a non-null action
 * replaces this scroll listener again. The pinch listener remembers the last zoom factor it saw
 * and sends a fixed step of 5 on each change, while the scroll listener forwards the raw scroll
 * distances on every callback.
 */
package com.galsario.remote.gamepad.support.gesture;

import android.view.MotionEvent;

import com.galsario.remote.JNILib;
import com.galsario.remote.gesture.MultiGestureDetector;
import com.galsario.remote.utils.InputEventHelper;

public class GameCivilizationListener extends GameGestureListener {
    private static final String TAG = "IRISView";
    private static final boolean DEBUG = false;

    private boolean mIsSwitchMode = true;

    public GameCivilizationListener() {
        mZoomListener = new CivilizationOnZoomListener();
        mOnTwoFingerScrollListener = new CivilizationOnScrollListener();
    }


    /**
     * 切换 Tap 模式
     */
    public void switchTapMode() {
        mIsSwitchMode = !mIsSwitchMode;
    }


    private class CivilizationOnZoomListener implements MultiGestureDetector.OnFingerZoomListener {

        private float mRelativeToStart = 1.0f;

        @Override
        public void onZoomStarted(MotionEvent e) {
            // Reset so the first onZooming call of a gesture compares against the identity factor
            // 1.0.
            mRelativeToStart = 1.0f;
        }

        @Override
        public void onZooming(MotionEvent e, float relativeToStart) {
            int deltaY;
            // Only the direction of change since the previous callback counts. An unchanged factor
            // sends nothing.
            if (mRelativeToStart == relativeToStart) {
                return;
            }
            if (mRelativeToStart < relativeToStart) {
                // Zoom In
                deltaY = 1 * -5;
            } else {
                // Zoom Out
                deltaY = 1 * 5;
            }
            // Stored so the next callback compares against this factor rather than the gesture
            // start.
            mRelativeToStart = relativeToStart;
            int msg = 11;
            // The shift moves the step into the upper 16 bits: -5 << 16 is 0xFFFB0000 and 5 << 16
            // is 0x00050000.
            InputEventHelper.sendMouseEvent(msg, 0, 0, deltaY << 16);
        }

        @Override
        public void onZoomEnded(MotionEvent e) {
        }

    }

    public class CivilizationOnScrollListener implements MultiGestureDetector.OnFingerScrollListener {

        @Override
        public void onScrollStarted(MotionEvent e) {
        }

        @Override
        public void onScrolling(MotionEvent e, float distanceX, float distanceY, int direction) {
            // The cast truncates toward zero, so a distance under one pixel in magnitude sends 0
            // on that axis.
            int dx = (int) distanceX;
            int dy = (int) distanceY;

            // wheel roll: vertical delta in the high word, horizontal delta in the low word
            int msg = 11;
            // The mask keeps only the low 16 bits of dx, so a negative dx cannot set the upper
            // half: dx -3 gives 0xFFFD, dy 2 gives 0x00020000, and together they give 0x0002FFFD.
            int lowWord = 0xffff & dx;
            int highWord = dy << 16;

            // Calls the native method directly instead of going through InputEventHelper, as the
            // zoom path does.
            JNILib.nativeSendMouseEvent(msg, 0, 0, lowWord | highWord);
        }

        @Override
        public void onScrollEnded(MotionEvent e) {
        }
    }
}
