package com.galsario.remote.gamepad.support.key;

import android.view.KeyEvent;
import android.view.View;

public class GameJoystickKeySupportSkyrim extends GameJoystickKeySupport
{
	
	public GameJoystickKeySupportSkyrim(View.OnKeyListener target)
	{
		super(target);
		
		//skyrim
		//D-pad
		setKey(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_D);		//right	->		D
		setKey(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_W);		//up	->		W
		setKey(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_A);		//left	->		A
		setKey(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_S);		//down	->		S
		setKey(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_E);		//A		->		E
		setKey(KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_TAB);		//B		->		Tab
		setKey(KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_R);		//X		->		R
		setKey(KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_SPACE);	//Y 	->		Space
		setKey(KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_ALT_LEFT);	//L1 	->		Left Alt
		setKey(KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.KEYCODE_ALT_LEFT);	//L2	->		Left Alt
		setKey(KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.KEYCODE_Z);	//R1	->		Z
		setKey(KeyEvent.KEYCODE_BUTTON_R2, KeyEvent.KEYCODE_Z);	//R2	->		Z
		setKey(KeyEvent.KEYCODE_BUTTON_THUMBL, KeyEvent.KEYCODE_CTRL_LEFT);	//L Stick->		Left Ctrl
		setKey(KeyEvent.KEYCODE_BUTTON_THUMBR, KeyEvent.KEYCODE_F);	//R Stick->		F

		setKey(KeyEvent.KEYCODE_BUTTON_START, KeyEvent.KEYCODE_J);	//Start	->		J
		// Back maps only for gamepad or joystick sources; other Back presses reach the wrapped
		// listener.
		setKey(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_T);		//Back	->		T

		//Generic gamepad buttons
		setKey(KeyEvent.KEYCODE_BUTTON_1, KeyEvent.KEYCODE_R);	//Button 1	->		R
		setKey(KeyEvent.KEYCODE_BUTTON_2, KeyEvent.KEYCODE_E);	//Button 2	->		E
		setKey(KeyEvent.KEYCODE_BUTTON_3, KeyEvent.KEYCODE_TAB);	//Button 3	->		Tab
		setKey(KeyEvent.KEYCODE_BUTTON_4, KeyEvent.KEYCODE_SPACE);	//Button 4	->		Space
		setKey(KeyEvent.KEYCODE_BUTTON_5, KeyEvent.KEYCODE_ALT_LEFT);	//Button 5	->		Left Alt
		setKey(KeyEvent.KEYCODE_BUTTON_6, KeyEvent.KEYCODE_Z);	//Button 6	->		Z
		// Negative targets are sent as mouse buttons: -13 right, -12 left.
		setKey(KeyEvent.KEYCODE_BUTTON_7, -13);	//Button 7 	->		Mouse R click
		setKey(KeyEvent.KEYCODE_BUTTON_8, -12);	//Button 8	->		Mouse L click

		setKey(KeyEvent.KEYCODE_BUTTON_9, KeyEvent.KEYCODE_J);	//Button 9	->		J
		setKey(KeyEvent.KEYCODE_BUTTON_10, KeyEvent.KEYCODE_T);	//Button 10 	->		T
		setKey(KeyEvent.KEYCODE_BUTTON_11, KeyEvent.KEYCODE_CTRL_LEFT);	//Button 11	->		Left Ctrl
		setKey(KeyEvent.KEYCODE_BUTTON_12, KeyEvent.KEYCODE_F);	//Button 12	->		F
	}
}
