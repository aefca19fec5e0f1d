/*
 * Runs actions in the app rather than sending remote input: for the gyroscope power code, the
 * gyroscope is on only while the button is held. setContext must run before any button event.
 * Until then, and for codes the switch does not list, the tasks stay null and presses do nothing.
 */
package com.galsario.remote.gamepad.actor;

import android.util.Log;

import com.galsario.remote.gamepad.GameGyroscope;
import com.galsario.remote.gamepad.IGamepadContext;
import com.galsario.remote.gamepad.profile.dao.ActionInfo;

public class ButtonActorLocalEvent extends NullActor {
    private final static String TAG = "Gamepad";
    private static final boolean DEBUG = false;
    private final ActionInfo.Event mEvent;
    /**
     * Set by setContext only for the gyroscope code, and read by both tasks when they run.
     */
    private GameGyroscope mGyro;
    /**
     * Built by setContext, so before that call onButtonDown does nothing.
     */
    private Runnable mDownTask;
    private Runnable mUpTask;

    public ButtonActorLocalEvent(ActionInfo.Event ev) {
        mEvent = ev;
    }

    public void setContext(final IGamepadContext ctx) {

        switch (mEvent.eCode) {
            case LOCAL_GYROSCOPE_POWER:
                mGyro = ctx.findDevice(GameGyroscope.class);
                // Returning here leaves both tasks null, so with no gyroscope device the button
                // stays inert instead of failing on a later press.
                if (mGyro == null) {
                    Log.w(TAG, "LocalEventButtonActor::setContext no gyroscope found, bogus profile");
                    return;
                }
                // Start disabled so the gyroscope is active only between a press and its release.
                mGyro.setEnable(false);
                mDownTask = new Runnable() {
                    @Override
                    public void run() {
                        mGyro.setEnable(true);
                    }
                };
                mUpTask = new Runnable() {
                    @Override
                    public void run() {
                        mGyro.setEnable(false);
                    }
                };
                break;
            case LOCAL_SWITCH_MOUSE_BTN:
                mDownTask = new Runnable() {
                    public void run() {
                        ctx.getGestureDetector();
                    }
                };
                mUpTask = new Runnable() {
                    public void run() {
                        ctx.getGestureDetector();
                    }
                };
                break;
        }
    }

    public void onButtonDown() {
        if (mDownTask != null) {
            mDownTask.run();
        }
    }

    public void onButtonUp() {
        if (mUpTask != null) {
            mUpTask.run();
        }
    }

}
