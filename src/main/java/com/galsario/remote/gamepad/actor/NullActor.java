/*
 * Actor that does nothing; subclasses override only the callbacks they need.
 */
package com.galsario.remote.gamepad.actor;

public class NullActor implements IButtonActor {

    public NullActor() {
    }

    public void setParamf(int id, float value) {
    }

    public void setParam(int id, Object value) {
    }

    public void onButtonDown() {
    }

    public void onButtonUp() {
    }
}
