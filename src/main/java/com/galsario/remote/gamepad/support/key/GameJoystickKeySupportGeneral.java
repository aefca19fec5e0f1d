package com.galsario.remote.gamepad.support.key;

import android.view.KeyEvent;
import android.view.View;

public class GameJoystickKeySupportGeneral extends GameJoystickKeySupport
{
	public GameJoystickKeySupportGeneral(View.OnKeyListener target)
	{
		// Keys are Android KeyEvent codes; sources without an entry pass through unchanged.
		super(target);
		
		//1v1 general
		setKey(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_A);	//A			->		A
		setKey(KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_B);	//B			->		B
		setKey(KeyEvent.KEYCODE_BUTTON_C, KeyEvent.KEYCODE_C);	//C			->		C
		setKey(KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_X);	//X			->		X
		setKey(KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_Y);	//Y			->		Y
		setKey(KeyEvent.KEYCODE_BUTTON_Z, KeyEvent.KEYCODE_Z);	//Z			->		Z
		setKey(KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_L);	//L1		->		L
		setKey(KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.KEYCODE_CTRL_LEFT);	//L2		->		Left Ctrl
		setKey(KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.KEYCODE_R);	//R1		->		R
		setKey(KeyEvent.KEYCODE_BUTTON_R2, KeyEvent.KEYCODE_ALT_LEFT);	//R2		->		Left Alt
		setKey(KeyEvent.KEYCODE_BUTTON_START, KeyEvent.KEYCODE_ENTER);	//Start		->		Enter
		setKey(KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.KEYCODE_SPACE);	//Select		->		Space
		setKey(KeyEvent.KEYCODE_BUTTON_MODE, KeyEvent.KEYCODE_M);	//Mode		->		M
		setKey(KeyEvent.KEYCODE_BUTTON_THUMBL, KeyEvent.KEYCODE_TAB);	//L Stick		->		Tab
		setKey(KeyEvent.KEYCODE_BUTTON_THUMBR, KeyEvent.KEYCODE_SHIFT_LEFT);	//R Stick		->		Left Shift
		
		//Generic gamepad buttons
		setKey(KeyEvent.KEYCODE_BUTTON_1, KeyEvent.KEYCODE_U);	//Button 1		->		U
		setKey(KeyEvent.KEYCODE_BUTTON_2, KeyEvent.KEYCODE_J);	//Button 2		->		J
		setKey(KeyEvent.KEYCODE_BUTTON_3, KeyEvent.KEYCODE_K);	//Button 3		->		K
		setKey(KeyEvent.KEYCODE_BUTTON_4, KeyEvent.KEYCODE_I);	//Button 4		->		I
		setKey(KeyEvent.KEYCODE_BUTTON_5, KeyEvent.KEYCODE_T);	//Button 5		->		T
		setKey(KeyEvent.KEYCODE_BUTTON_6, KeyEvent.KEYCODE_Y);	//Button 6		->		Y
		setKey(KeyEvent.KEYCODE_BUTTON_7, KeyEvent.KEYCODE_G);	//Button 7		->		G
		setKey(KeyEvent.KEYCODE_BUTTON_8, KeyEvent.KEYCODE_H);	//Button 8		->		H
		setKey(KeyEvent.KEYCODE_BUTTON_9, KeyEvent.KEYCODE_L);	//Button 9		->		L
		setKey(KeyEvent.KEYCODE_BUTTON_10, KeyEvent.KEYCODE_O);	//Button 10		->		O
		setKey(KeyEvent.KEYCODE_BUTTON_11, KeyEvent.KEYCODE_Z);	//Button 11		->		Z
		setKey(KeyEvent.KEYCODE_BUTTON_12, KeyEvent.KEYCODE_X);	//Button 12		->		X
		setKey(KeyEvent.KEYCODE_BUTTON_13, KeyEvent.KEYCODE_C);	//Button 13		->		C
		setKey(KeyEvent.KEYCODE_BUTTON_14, KeyEvent.KEYCODE_V);	 //Button 14		->	 V
		setKey(KeyEvent.KEYCODE_BUTTON_15, KeyEvent.KEYCODE_B);	//Button 15		->		B
		setKey(KeyEvent.KEYCODE_BUTTON_16, KeyEvent.KEYCODE_N);	//Button 16		->		N
	}
}
