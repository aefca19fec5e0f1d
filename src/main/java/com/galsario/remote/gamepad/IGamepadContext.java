/*
 * Lets gamepad devices find other devices by type and get the shared gesture detector.
 */
package com.galsario.remote.gamepad;

import com.galsario.remote.gesture.GestureDetector;

import java.util.List;

public interface IGamepadContext {
    public <T extends IGamepadDevice> T findDevice(Class<T> klass);
    public <T extends IGamepadDevice> List<T> findDevice(Class<T> klass, List<T> list);
    public GestureDetector getGestureDetector();
}
