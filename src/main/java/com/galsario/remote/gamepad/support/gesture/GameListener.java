/*
 * Holds the optional gesture callbacks a game profile uses and hands them to a GestureDetector.
 * Subclasses or enableGenericListeners fill the protected fields, and bindDetector then registers
 * each field that is non-null. Fields left null leave the detector's setters uncalled, and fields
 * assigned after binding have no effect until bindDetector runs again. The generic listeners turn
 * taps, double taps and drags into mouse messages 5, 6 and 10 at touch coordinates, with short
 * sleeps to space out paired messages.
 */
package com.galsario.remote.gamepad.support.gesture;

import android.view.MotionEvent;

import com.galsario.remote.gesture.GestureDetector;
import com.galsario.remote.gesture.MultiGestureDetector;
import com.galsario.remote.utils.InputEventHelper;

public class GameListener {
    private static final String TAG = "IRISView";
    private static final boolean DEBUG = false;

    protected GestureDetector.OnTapListener mTapListener = null;
    /**
     * Tap, drag and long press have separate fields, but one OnTapListener instance may fill
     * several of them, as enableGenericListeners does.
     */
    protected GestureDetector.OnTapListener mDragListener = null;
    protected GestureDetector.OnTapListener mLongPressListener = null;

    protected GestureDetector.OnDoubleTapListener mDoubleTapListener = null;
    protected GestureDetector.OnDoubleTapListener mDoubleDragListener = null;

    protected MultiGestureDetector.OnFingerTapListener mOnTwoFingerTapListener = null;
    protected MultiGestureDetector.OnFingerPanListener mOnTwoFingerPanListener = null;
    protected MultiGestureDetector.OnFingerScrollListener mOnTwoFingerScrollListener = null;
    protected MultiGestureDetector.OnFingerPanListener mOnThreeFingerPanListener = null;
    protected MultiGestureDetector.OnFingerScrollListener mOnThreeFingerScrollListener = null;
    protected MultiGestureDetector.OnFingerZoomListener mZoomListener = null;

    /**
     * Each null field is skipped, so binding registers only the roles this listener set up.
     */
    public void bindDetector(GestureDetector gtd) {
        if (mTapListener != null)
            gtd.setOnTapListener(mTapListener);
        if (mLongPressListener != null)
            gtd.setOnLongPressListener(mLongPressListener);
        if (mDragListener != null)
            gtd.setOnDragListener(mDragListener);
        if (mDoubleTapListener != null)
            gtd.setOnDoubleTapListener(mDoubleTapListener);
        if (mDoubleDragListener != null)
            gtd.setOnDoubleDragListener(mDoubleDragListener);
        if (mOnTwoFingerTapListener != null)
            gtd.setOnTwoFingerTapListener(mOnTwoFingerTapListener);
        if (mOnTwoFingerPanListener != null)
            gtd.setOnTwoFingerPanListener(mOnTwoFingerPanListener);
        if (mOnTwoFingerScrollListener != null)
            gtd.setOnTwoFingerScrollListener(mOnTwoFingerScrollListener);
        if (mOnThreeFingerScrollListener != null)
            gtd.setOnThreeFingerScrollListener(mOnThreeFingerScrollListener);
        if (mOnThreeFingerPanListener != null)
            gtd.setOnThreeFingerPanListener(mOnThreeFingerPanListener);
        if (mZoomListener != null)
            gtd.setOnFingerZoomListener(mZoomListener);

    }

    /**
     * Replaces the tap, drag, long-press, double-tap and double-drag listeners. One
     * GenericOnTapListener serves all three single-finger roles, and one
     * GenericOnDoubleTapListener serves both double-tap roles. Multi-finger fields are left as
     * they are, and this must run before bindDetector to take effect.
     */
    public void enableGenericListeners() {
        mTapListener = new GenericOnTapListener();
        mDragListener = mTapListener;
        mLongPressListener = mTapListener;
        mDoubleTapListener = new GenericOnDoubleTapListener();
        mDoubleDragListener = mDoubleTapListener;
    }

    /**
     * One instance fills the tap, drag and long-press roles, and onLongPress is not overridden
     * here.
     */
    public static class GenericOnTapListener extends GestureDetector.SimpleOnTapListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev) {
            // Coordinates are the touch point truncated to int.
            InputEventHelper.sendMouseEvent(5, (int) ev.getX(), (int) ev.getY(), 0);
            try {
                // Blocks the calling thread for 50 ms between messages 5 and 6; an interrupt is
                // swallowed and message 6 is still sent.
                Thread.sleep(50);
            } catch (Exception e) {
            }
            InputEventHelper.sendMouseEvent(6, (int) ev.getX(), (int) ev.getY(), 0);
            return true;
        }

        @Override
        public boolean onSingleTapMoveStart(MotionEvent ev) {
            InputEventHelper.sendMouseEvent(5, (int) ev.getX(), (int) ev.getY(), 0);
            return true;
        }

        @Override
        public boolean onSingleTapMove(MotionEvent ev, int x, int y) {
            // Sends the event's current position, not the x and y the callback receives, unlike
            // the double-tap version below.
            InputEventHelper.sendMouseEvent(10, (int) ev.getX(), (int) ev.getY(), 0);
            return true;
        }

        @Override
        public boolean onSingleTapMoveToUp(MotionEvent ev) {
            InputEventHelper.sendMouseEvent(6, (int) ev.getX(), (int) ev.getY(), 0);
            return true;
        }
    }

    public static class GenericOnDoubleTapListener extends GestureDetector.SimpleOnDoubleTapListener {
        @Override
        public boolean onDoubleTapDownToUp(MotionEvent ev) {
            // Two message 5/6 pairs at the same point, with a 50 ms sleep between each of the four
            // messages, so the callback holds its thread for about 150 ms.
            InputEventHelper.sendMouseEvent(5, (int) ev.getX(), (int) ev.getY(), 0);
            try {
                Thread.sleep(50);
            } catch (Exception e) {
            }
            InputEventHelper.sendMouseEvent(6, (int) ev.getX(), (int) ev.getY(), 0);
            try {
                Thread.sleep(50);
            } catch (Exception e) {
            }
            InputEventHelper.sendMouseEvent(5, (int) ev.getX(), (int) ev.getY(), 0);
            try {
                Thread.sleep(50);
            } catch (Exception e) {
            }
            InputEventHelper.sendMouseEvent(6, (int) ev.getX(), (int) ev.getY(), 0);
            return true;
        }

        @Override
        public boolean onDoubleTapMoveStart(MotionEvent ev) {
            InputEventHelper.sendMouseEvent(5, (int) ev.getX(), (int) ev.getY(), 0);
            return true;
        }

        @Override
        public boolean onDoubleTapMove(MotionEvent ev, int x, int y) {
            // Here the callback's x and y are sent as the position instead of the event's own
            // coordinates.
            InputEventHelper.sendMouseEvent(10, x, y, 0);
            return true;
        }

        @Override
        public boolean onDoubleTapMoveToUp(MotionEvent ev) {
            InputEventHelper.sendMouseEvent(6, (int) ev.getX(), (int) ev.getY(), 0);
            return true;
        }
    }
}
