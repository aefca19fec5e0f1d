package com.galsario.remote.gamepad;

import android.view.View;

/**
 * GamepadView sends paired start and stop calls with itself as context.
 */
public interface IGamepadDevice {
    public void onGamepadStart(IGamepadContext ctx);
    public void onGamepadStop(IGamepadContext ctx);
    public View getDeviceView(); // return null if not a view
}
