/*
 * Turns a press into a full down and up on the target and ignores the release.
 */
package com.galsario.remote.gamepad.actor;

public class DownActor extends ProxyActor {

    public DownActor(IButtonActor t) {
        super(t);
    }

    public void onButtonDown() {
        super.onButtonDown();
        super.onButtonUp();
    }

    public void onButtonUp() {
        // Do nothing
    }
}
