/*
 * Turns mouse-source touch events into native mouse events: button transitions become press or
 * release codes, and movement with a button held becomes a stream of drag points. The button state
 * from the previous call is kept in mOldButtonState, and each event is compared with it to find
 * what changed. Events it does not send, and every event on API levels below 14, fall through to
 * the superclass listener.
 */
package com.galsario.remote.session.support;

import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.JNILib;
import com.galsario.remote.utils.InputEventHelper;

public class MouseTouchSupport extends TouchSupportWrapper {
    private final static boolean DEBUG = false;
    private final static String TAG = "IRISView";

    /**
     * Button bit mask seen on the previous mouse event; it starts at zero, meaning no buttons are
     * down.
     */
    private int mOldButtonState;

    public MouseTouchSupport() {
        super();
    }

    public MouseTouchSupport(View.OnTouchListener target) {
        super(target);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;
        if(InputEventHelper.isSource(event.getSource(), InputDevice.SOURCE_MOUSE)) {
            if (Build.VERSION.SDK_INT >= 14) {
                int buttonState = event.getButtonState();
                // Bits set now but not before are presses, and bits set before but not now are
                // releases; for example, old 0 and new BUTTON_PRIMARY give pressed PRIMARY and
                // released 0.
                int pressed = buttonState & ~mOldButtonState;
                int released = ~buttonState & mOldButtonState;
                mOldButtonState = buttonState;

                int mouseEventType = -1;
                if ((pressed & MotionEvent.BUTTON_PRIMARY) != 0) {
                    mouseEventType = 5;
                }
                if ((pressed & MotionEvent.BUTTON_TERTIARY) != 0) {
                    mouseEventType = 14;
                }
                if ((pressed & MotionEvent.BUTTON_SECONDARY) != 0) {
                    mouseEventType = 8;
                }

                // Later checks overwrite earlier ones, so only one code is sent per call, and a
                // release wins over a press in the same event.
                if ((released & MotionEvent.BUTTON_PRIMARY) != 0) {
                    mouseEventType = 6;
                }
                if ((released & MotionEvent.BUTTON_TERTIARY) != 0) {
                    mouseEventType = 15;
                }
                if ((released & MotionEvent.BUTTON_SECONDARY) != 0) {
                    mouseEventType = 9;
                }

                if (mouseEventType != -1) {
                    consumed = true;
                    JNILib.nativeSendMouseEvent(mouseEventType, (int) event.getX(), (int) event.getY(), 0);
                } else {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_HOVER_MOVE:
                        case MotionEvent.ACTION_MOVE:
                            // Moves with no button held are not sent.
                            if (buttonState > 0) {
                                consumed = true;

                                // process historical event first to smooth the mouse drag
                                for (int i = 0; i < event.getHistorySize(); i++) {
                                    JNILib.nativeSendMouseEvent(10, (int) event.getHistoricalX(i), (int) event.getHistoricalY(i), 0);
                                }
                                JNILib.nativeSendMouseEvent(10, (int) event.getX(), (int) event.getY(), 0);
                            }
                            break;
                    }
                }
            }
        }

        consumed = consumed || super.onTouch(v, event);
        return consumed;
    }
}
