/*
 * Sends every call on to the wrapped actor unchanged; subclasses override the button callbacks to
 * change when the target is pressed.
 */
package com.galsario.remote.gamepad.actor;

public class ProxyActor implements IButtonActor {
    final IButtonActor mTarget;

    public ProxyActor(IButtonActor t) {
        mTarget = t;
    }

    public void setParamf(int id, float value) {
        mTarget.setParamf(id, value);
    }

    public void setParam(int id, Object value) {
        mTarget.setParam(id, value);
    }

    public void onButtonDown() {
        mTarget.onButtonDown();
    }

    public void onButtonUp() {
        mTarget.onButtonUp();
    }
}
