/*
 * Sets up a JoystickListener for a controller whose twelve gamepad key codes map to button bit
 * positions 0 through 11 in the EVENT_TYPE_BUTTON bitmask, and whose stick, hat and Z with RZ axes
 * are each sent as one packed pair per event type.
 */
package com.galsario.remote.gamepad.support.joystick;

import android.view.KeyEvent;
import android.view.MotionEvent;

public class JoystickListenerGameStop extends JoystickListener
{
	public JoystickListenerGameStop() {
		setKey(KeyEvent.KEYCODE_BUTTON_A, JoystickButton1);
		setKey(KeyEvent.KEYCODE_BUTTON_B, JoystickButton2);
		setKey(KeyEvent.KEYCODE_BUTTON_X, JoystickButton3);
		setKey(KeyEvent.KEYCODE_BUTTON_Y, JoystickButton4);
		setKey(KeyEvent.KEYCODE_BUTTON_L1, JoystickButton5);
		setKey(KeyEvent.KEYCODE_BUTTON_R1, JoystickButton6);
		setKey(KeyEvent.KEYCODE_BUTTON_L2, JoystickButton7);
		setKey(KeyEvent.KEYCODE_BUTTON_R2, JoystickButton8);
		setKey(KeyEvent.KEYCODE_BUTTON_SELECT, JoystickButton9);
		setKey(KeyEvent.KEYCODE_BUTTON_START, JoystickButton10);
		setKey(KeyEvent.KEYCODE_BUTTON_THUMBL, JoystickButton11);
		setKey(KeyEvent.KEYCODE_BUTTON_THUMBR, JoystickButton12);
		
		// For every motion sample these mappings are sent in the order they are added here. The
		// first axis fills the low 16 bits and the second fills the high 16 bits, so X at 0x7fff
		// and Y at 0 give 0x00007fff.
		addAxisMapping(new AxisMappingCombined(EVENT_TYPE_AXIS_X_Y, MotionEvent.AXIS_X, MotionEvent.AXIS_Y));
		addAxisMapping(new AxisMappingCombined(EVENT_TYPE_AXIS_HAT_XY, MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y));
		addAxisMapping(new AxisMappingCombined(EVENT_TYPE_AXIS_Z_RZ, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ));
	}
}
