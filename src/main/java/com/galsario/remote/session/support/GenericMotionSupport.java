package com.galsario.remote.session.support;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.JNILib;
import com.galsario.remote.utils.InputEventHelper;

/**
 * Mouse hover and wheel on the desktop: a hover move goes out as an absolute move (10) to the
 * pointer position, a wheel turn as message 11 with the vertical steps in the high word and the
 * horizontal ones in the low word. Everything else goes to the target.
 */
public class GenericMotionSupport extends MotionSupportWrapper {

    public GenericMotionSupport() {
        super();
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        boolean result = false;
        if (InputEventHelper.isSource(event.getSource(), InputDevice.SOURCE_MOUSE)) {
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_MOVE:
                for (int h = 0; h < event.getHistorySize(); h++) {
                    JNILib.nativeSendMouseEvent(10, (int) event.getHistoricalX(h), (int) event.getHistoricalY(h), 0);
                }
                JNILib.nativeSendMouseEvent(10, (int) event.getX(), (int) event.getY(), 0);
                result = true;
                break;
            case MotionEvent.ACTION_SCROLL:
                int lParam = Math.round(event.getAxisValue(MotionEvent.AXIS_HSCROLL) * -20) & 0xFFFF
                        | (Math.round(event.getAxisValue(MotionEvent.AXIS_VSCROLL) * -20) << 16);
                JNILib.nativeSendMouseEvent(11, 0, 0, lParam);
                result = true;
                break;
            }
        }
        return result || super.onGenericMotion(v, event);
    }
}
