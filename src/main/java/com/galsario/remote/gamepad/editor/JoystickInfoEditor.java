/*
 * Editing contract for a joystick's on-screen length, pad and nub radii, motion mode, key mapping,
 * repeat policy and nub motion range, extending WidgetInfoEditor; getJoystickInfo returns the
 * edited result.
 */
package com.galsario.remote.gamepad.editor;

import com.galsario.remote.gamepad.profile.dao.DeviceInfo;
import com.galsario.remote.gamepad.profile.dao.EventCode;
import com.galsario.remote.gamepad.profile.dao.JoystickInfo;

public interface JoystickInfoEditor extends WidgetInfoEditor {
    
    /**
     * Set joystick length on screen
     * @param lengthDp length of joystick in dp.
     */
    public void setSize(int lengthDp);
    
    /**
     * Set joystick appearance
     * @param padRadius radius of the pad
     * @param nubRadius radius of the nub
     */
    public void setAppearance(float padRadius, float nubRadius);
    
    /**
     * Set joystick motion mode
     * @param mode instance of JoystickMode
     */
    public void setMode(JoystickInfo.JoystickMode mode);
    
    /**
     * Each constant holds four key codes in DPAD's direction order: up, right, down, left.
     */
    public enum PredefinedMapping {
        DPAD ( EventCode.KEYCODE_UP, EventCode.KEYCODE_RIGHT, EventCode.KEYCODE_DOWN,  EventCode.KEYCODE_LEFT ),
        WSAD ( EventCode.KEYCODE_W,  EventCode.KEYCODE_D,     EventCode.KEYCODE_S,     EventCode.KEYCODE_A ),
        WSQE ( EventCode.KEYCODE_W,  EventCode.KEYCODE_E,     EventCode.KEYCODE_S,     EventCode.KEYCODE_Q ),
        TGFH ( EventCode.KEYCODE_T,  EventCode.KEYCODE_H,     EventCode.KEYCODE_G,     EventCode.KEYCODE_F ),
        IKJL ( EventCode.KEYCODE_I,  EventCode.KEYCODE_L,     EventCode.KEYCODE_K,     EventCode.KEYCODE_J ),
        NUMPAD ( EventCode.KEYCODE_NUMPAD_8, EventCode.KEYCODE_NUMPAD_6, EventCode.KEYCODE_NUMPAD_2, EventCode.KEYCODE_NUMPAD_4 ),
        ZQSD ( EventCode.KEYCODE_Z,  EventCode.KEYCODE_D,     EventCode.KEYCODE_S,     EventCode.KEYCODE_Q ),
        ZQAE ( EventCode.KEYCODE_Z,  EventCode.KEYCODE_E,     EventCode.KEYCODE_Q,     EventCode.KEYCODE_A );
        
        PredefinedMapping(EventCode... codelist) { codes = codelist; }
        final public EventCode[] codes;
    }
    
    public void setMapping(PredefinedMapping m);
    public PredefinedMapping identifyMapping(); //check if is predefined
    
    @Override
    public void setRepeatPolicy(DeviceInfo.RepeatMode mode, int refractoryPeriodMs, int fastRepeatPeriodMs);
    public void setNubMotionRange(float min, float max, float touch);
    public JoystickInfo getJoystickInfo();
}
