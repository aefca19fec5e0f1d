/*
 * Maps gesture settings to required Simple XML attributes on top of the repeat, style and action
 * handling in DeviceInfoImpl. Each getter reads mData and each setter writes mEditable. They are
 * the same DefaultGestureInfo only for instances from the no-arg constructor. wrap returns an
 * existing GestureInfoImpl as it is and wraps any other data with no editable backing.
 */
package com.galsario.remote.gamepad.profile.simplexml;

import com.galsario.remote.gamepad.dialog.GamepadGestureMapDialog;
import com.galsario.remote.gamepad.profile.dao.DefaultGestureInfo;
import com.galsario.remote.gamepad.profile.dao.GestureInfo;

import org.simpleframework.xml.Attribute;

public class GestureInfoImpl extends DeviceInfoImpl<GestureInfo, DefaultGestureInfo> implements GestureInfo {
    
    public GestureInfoImpl() {
        this(new DefaultGestureInfo());
    }

    /**
     * Passing the same object twice makes values set during parsing readable through the getters.
     */
    private GestureInfoImpl(DefaultGestureInfo editable) {
        this(editable, editable);
    }

    private GestureInfoImpl(GestureInfo data, DefaultGestureInfo editable) {
        super(data, editable);
    }

    public static GestureInfo wrap(GestureInfo data) {
        // Avoids a wrapper around a wrapper; a new view gets a null editable, so its setters
        // cannot be used.
        return (data instanceof GestureInfoImpl) ? data : new GestureInfoImpl(data, null);
    }
  
    /**
     * Every attribute in this class is required, so an element lacking any of them fails to parse.
     */
    @Override
    @Attribute(name = "mouse_click_type", required = true)
    public GamepadGestureMapDialog.MouseClickType getMouseClick() {
        return mData.getMouseClick();
    }
    
    @Attribute(name = "mouse_click_type", required = true)
    public void setMouseClick(GamepadGestureMapDialog.MouseClickType mouseClick) {
        mEditable.mMouseClick = mouseClick;
    }

    @Override
    @Attribute(name = "trigger_position", required = true)
    public GamepadGestureMapDialog.TriggerPositionType getTriggerPosition() {
        return mData.getTriggerPosition();
    }

    @Attribute(name = "trigger_position", required = true)
    public void setTriggerPosition(GamepadGestureMapDialog.TriggerPositionType triggerPosition) {
        mEditable.mTriggerPosition = triggerPosition;
    }


    @Override
    @Attribute(name = "mouse_move_mode", required = true)
    public GamepadGestureMapDialog.MoveModeType getMoveMode() {
        return mData.getMoveMode();
    }

    @Attribute(name = "mouse_move_mode", required = true)
    public void setMoveMode(GamepadGestureMapDialog.MoveModeType moveMode) {
        mEditable.mMoveMode = moveMode;
    }

    
    @Override
    @Attribute(name = "type", required = true)
    public GamepadGestureMapDialog.GestureType getType() {
        return mData.getType();
    }

    @Attribute(name = "type", required = true)
    public void setType(GamepadGestureMapDialog.GestureType type) {
        mEditable.mType = type;
    }


    /**
     * The enable flag is read from and written to the same backing object only when mData and
     * mEditable coincide.
     */
    @Override
    @Attribute(name = "enable", required = true)
    public boolean isEnabled() {
        return mData.isEnabled();
    }

    @Attribute(name = "enable", required = true)
    public void setEnabled(boolean enabled) {
        mEditable.mEnable = enabled;
    }


    @Override
    @Attribute(name = "sensitivity", required = true)
    public int getSensitivity() {
        return mData.getSensitivity();
    }

    /**
     * The value is stored as given; no range check happens here.
     */
    @Attribute(name = "sensitivity", required = true)
    public void setSensitivity(int sensitivity) {
        mEditable.mSensitivity = sensitivity;
    }

}
