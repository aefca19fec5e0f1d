/*
 * Sends a key press and release to the native layer as the button goes down and up.
 */
package com.galsario.remote.gamepad.actor;

import com.galsario.remote.JNILib;
import com.galsario.remote.gamepad.profile.dao.ActionInfo;

public class ButtonActorKeyboardEvent extends NullActor {

    private final ActionInfo.Event mEvent;

    public ButtonActorKeyboardEvent(ActionInfo.Event ev) {
        mEvent = ev;
    }

    public void onButtonDown() {
        // Type 1 marks a press and 2 a release; the key comes from the event code's data.
        JNILib.nativeSendKeyboardEvent(1, mEvent.eCode.data);
    }

    public void onButtonUp() {
        JNILib.nativeSendKeyboardEvent(2, mEvent.eCode.data);
    }
}
