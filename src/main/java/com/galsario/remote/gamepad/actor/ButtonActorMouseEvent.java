/*
 * Turns a mouse-type profile event into native mouse messages on press and release. The
 * constructor fixes a down code, an optional up code and two packed parameters from the event.
 * When the send type is 11 or 138, sendMouseEvent rescales the event's offsets by the factor given
 * to setParamf and repacks them.
 */
package com.galsario.remote.gamepad.actor;

import com.galsario.remote.JNILib;
import com.galsario.remote.gamepad.profile.dao.ActionInfo;
import com.galsario.remote.gamepad.profile.dao.EventCode;

public class ButtonActorMouseEvent extends NullActor {

    /**
     * Parameter id meant for the motion scale factor.
     */
    public static final int PARAM_SCALE = 0;

    private final ActionInfo.Event mEvent;
    private final int mDownCode;
    private final int mUpCode;
    private final long mLParam;
    private final long mWParam;

    /**
     * Multiplies data1 and data2 of motion events at send time; it stays 1.0 until setParamf is
     * called.
     */
    private float mMotionScale = 1.0f;

    public ButtonActorMouseEvent(ActionInfo.Event ev) {
        mEvent = ev;

        final EventCode code = mEvent.eCode;
        switch (code) {
            case SPECIAL_EVENT: {
                mDownCode = 96;
                // An up code of -1 means no message on release, because onButtonUp only sends
                // positive codes.
                mUpCode = -1;
                mLParam = mEvent.data1;
                mWParam = mEvent.data2;
                break;
            }
            case MOUSE_BUTTON_LEFT: {
                mDownCode = 5;
                mUpCode = 6;
                mLParam = 0;
                mWParam = 0;
                break;
            }

            case MOUSE_BUTTON_MIDDLE: {
                mDownCode = 14;
                mUpCode = 15;
                mLParam = 0;
                mWParam = 0;
                break;
            }

            case MOUSE_BUTTON_RIGHT: {
                mDownCode = 8;
                mUpCode = 9;
                mLParam = 0;
                mWParam = 0;
                break;
            }

            case MOUSE_MOVE_TO:
            case MOUSE_MOVE_OFFSET: {
                mDownCode = code.data;
                mUpCode = -1;
                mLParam = 0L;
                // Puts data1 in the high 16 bits and data2 in the low 16, so data1=3 and data2=5
                // give 0x30005.
                mWParam = ((mEvent.data1 << 16) & ~0xffffL) | (mEvent.data2 & 0xffffL);
                break;
            }

            case MOUSE_WHEEL: {
                mDownCode = code.data;
                mUpCode = -1;
                mLParam = 0L;
                // Wheel reverses the order, with data2 high and data1 low.
                mWParam = ((mEvent.data2 << 16) & ~0xffffL) | (mEvent.data1 & 0xffffL);
                break;
            }

            default: {
                // Codes without a case here fail when the actor is built, not on a later press.
                throw new IllegalArgumentException("invalid mouse event: " + mEvent.eCode);
            }
        }
    }

    public void setParamf(int id, float value) {
        // Takes effect on the next send; with 2.0, data1=3 and data2=5 become x=6 and y=10.
        mMotionScale = value;
    }

    public void onButtonDown() {
        // Codes of zero or below, such as the -1 marker, send nothing.
        if (mDownCode > 0) {
            sendMouseEvent(mDownCode);
        }
    }

    public void onButtonUp() {
        if (mUpCode > 0) {
            sendMouseEvent(mUpCode);
        }
    }

    private void sendMouseEvent(int type) {

        long lparam = mLParam;
        long wparam = mWParam;

        // Motion events are scaled and packed at send time
        switch (type) {
            // The constructor's wParam is replaced by the scaled pair and lParam is zero; the cast
            // truncates toward zero and the mask keeps 16 bits, so x=-1 packs as 0xffff.
            case 11: {
                long x = (long) (mEvent.data1 * mMotionScale);
                long y = (long) (mEvent.data2 * mMotionScale);
                lparam = 0;
                wparam = ((y << 16) & ~0xffffL) | (0xffffL & (x));
            }
            break;

            // The scaled pair goes into lParam and wParam keeps the constructor's value.
            case 138: {
                long x = (long) (mEvent.data1 * mMotionScale);
                long y = (long) (mEvent.data2 * mMotionScale);
                lparam = ((y << 16) & ~0xffffL) | (0xffffL & (x));
            }
            break;

            default: {
            }
            break;
        }

        JNILib.nativeSendMouseEventX(type, lparam, wparam);
    }
}
