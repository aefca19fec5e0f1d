/*
 * Holds the whole press until release, then gives the target a down followed by an up.
 */
package com.galsario.remote.gamepad.actor;

public class UpActor extends ProxyActor {

    public UpActor(IButtonActor t) {
        super(t);
    }

    public void onButtonDown() {
        // Do nothing
    }

    public void onButtonUp() {
        super.onButtonDown();
        super.onButtonUp();
    }
}
