/*
 * JoystickListenerAutoSelector builds this listener for each joystick device that reports an
 * InputDevice. It maps ten buttons to bit positions 0 through 9, and sends four axis pairs: the
 * sticks, the hat, Z with RZ, and the two triggers.
 */
package com.galsario.remote.gamepad.support.joystick;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class JoystickListenerXbox360 extends JoystickListener
{
	public JoystickListenerXbox360() {
		setKey(KeyEvent.KEYCODE_BUTTON_A, JoystickButton1);
		setKey(KeyEvent.KEYCODE_BUTTON_B, JoystickButton2);
		setKey(KeyEvent.KEYCODE_BUTTON_X, JoystickButton3);
		setKey(KeyEvent.KEYCODE_BUTTON_Y, JoystickButton4);
		setKey(KeyEvent.KEYCODE_BUTTON_L1, JoystickButton5);
		setKey(KeyEvent.KEYCODE_BUTTON_R1, JoystickButton6);
		// BACK is not a gamepad button code. Because it is mapped here, the key listener still
		// consumes it from a joystick or gamepad source and sets bit 6.
		setKey(KeyEvent.KEYCODE_BACK		, JoystickButton7);
		setKey(KeyEvent.KEYCODE_BUTTON_START, JoystickButton8);
		setKey(KeyEvent.KEYCODE_BUTTON_THUMBL, JoystickButton9);
		setKey(KeyEvent.KEYCODE_BUTTON_THUMBR, JoystickButton10);
		
		addAxisMapping(new AxisMappingCombined(EVENT_TYPE_AXIS_X_Y, MotionEvent.AXIS_X, MotionEvent.AXIS_Y));
		addAxisMapping(new AxisMappingCombined(EVENT_TYPE_AXIS_HAT_XY, MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y));
		addAxisMapping(new AxisMappingCombined(EVENT_TYPE_AXIS_Z_RZ, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ));
		// The left trigger goes in the low 16 bits and the right trigger in the high 16 bits of
		// one EVENT_TYPE_AXIS_LT_RT value.
		addAxisMapping(new AxisMappingCombined(EVENT_TYPE_AXIS_LT_RT, MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER));
	}
	
	/**
	 * A position where two axies are differed: the value of the second axis
	 * is subtracted from the value of the first one.
	 */
	public class AxisMappingDiffer extends AxisMapping {
		
		private int mAxis1;
		private int mAxis2;
		
		public AxisMappingDiffer(int type, int axis1, int axis2) {
			super(type);
			mAxis1 = axis1;
			mAxis2 = axis2;
		}

		@Override
		public int getValue(MotionEvent event, int historyPos) {
			InputDevice device = event.getDevice();
			int value1 = getCenteredAxis(event, device, mAxis1, historyPos);
			int value2 = getCenteredAxis(event, device, mAxis2, historyPos);
			
			// This value is not masked to 16 bits, unlike the combined and single mappings. For
			// example, 0x1000 minus 0x3000 gives -0x2000 as a full 32-bit int.
			return (value1 - value2);
		}	
	}
}
