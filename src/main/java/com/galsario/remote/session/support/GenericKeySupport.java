/*
 * Forwards hardware keyboard key events to the native layer through JNILib, translating or
 * dropping some key codes on the way. onKey picks which events qualify and doSendKeyEvent maps and
 * sends them; anything not consumed goes on to the wrapped listener through KeySupportWrapper.
 */
package com.galsario.remote.session.support;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;

import com.galsario.remote.JNILib;
import com.galsario.remote.utils.InputEventHelper;

import java.util.HashMap;

public class GenericKeySupport extends KeySupportWrapper {
    private final static boolean DEBUG = false;
    private final static String TAG = "IRISView";

    // keys mapped to null are not forwarded; others are translated to the mapped key code
    private static HashMap<Integer, Integer> mKeyFilter = new HashMap<Integer, Integer>(){{
        put(KeyEvent.KEYCODE_UNKNOWN,       null);
        put(KeyEvent.KEYCODE_VOLUME_UP,     null);
        put(KeyEvent.KEYCODE_VOLUME_DOWN,   null);
        put(KeyEvent.KEYCODE_VOLUME_MUTE,   null);
        put(KeyEvent.KEYCODE_BACK,          KeyEvent.KEYCODE_ESCAPE);
    }};

    public GenericKeySupport() {
        super();
    }

    public GenericKeySupport(View.OnKeyListener target) {
        super(target);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Only keyboard-source events whose device id is not -1 are sent natively; all others fall
        // straight through to the wrapped listener.
        if(InputEventHelper.isSource(event.getSource(), InputDevice.SOURCE_KEYBOARD)) {
            if( event.getDeviceId() != -1 ) {
                consumed = doSendKeyEvent(event.getAction(), event.getKeyCode());
            }
        }
        return consumed || super.onKey(v, keyCode, event);
    }

    public final static boolean doSendKeyEvent(int keyAction, int keyCode) {
        boolean consumed = true;

        // BACK maps to ESCAPE and is sent as ESCAPE, while keys mapped to null, or absent from the
        // filter, keep their own code.
        Integer keyCodeTranslated = mKeyFilter.get(keyCode);
        if( keyCodeTranslated != null ) {
            keyCode = keyCodeTranslated;
        }

        // A key in the filter with a null mapping, such as VOLUME_UP, is not sent and returns
        // false so the caller can pass it on.
        if( mKeyFilter.containsKey(keyCode) && keyCodeTranslated==null ) {
            consumed = false;
        } else {
            // The action is offset by one, so ACTION_DOWN 0 is sent as 1 and ACTION_UP 1 as 2.
            JNILib.nativeSendKeyboardEvent(keyAction + 1, keyCode);
        }
        return consumed;
    }
}
