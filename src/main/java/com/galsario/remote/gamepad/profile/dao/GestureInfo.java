/*
 * Read-only view of a gesture device: whether it is enabled, plus its type, sensitivity, mouse
 * click, move mode and trigger position, with enum types from GamepadGestureMapDialog.
 */
package com.galsario.remote.gamepad.profile.dao;

import com.galsario.remote.gamepad.dialog.GamepadGestureMapDialog;

public interface GestureInfo extends DeviceInfo
{
    // base
    boolean isEnabled();

    // gesture
    GamepadGestureMapDialog.GestureType getType();

    int getSensitivity();

    GamepadGestureMapDialog.MouseClickType getMouseClick();

    GamepadGestureMapDialog.MoveModeType getMoveMode();

    GamepadGestureMapDialog.TriggerPositionType getTriggerPosition();
}
