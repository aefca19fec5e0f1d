package com.galsario.remote.gamepad.support.key;

import android.view.KeyEvent;
import android.view.View;

public class GameJoystickKeySupportPES extends GameJoystickKeySupport
{
	public GameJoystickKeySupportPES(View.OnKeyListener target)
	{
		super(target);
		// C and Z have no entry here, so they send their own codes.
		setKey(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_X);		//A			->		X
		setKey(KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_D);		//B			->		D
		setKey(KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_A);		//X			->		A
		setKey(KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_W);	//Y			->		W
		// Both shoulder pairs share a target, so L1 and L2 are interchangeable, as are R1 and R2.
		setKey(KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_Q);	//L1		        ->		 Q
		setKey(KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.KEYCODE_Q);	//L2                ->              Q
		setKey(KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.KEYCODE_E);	//R1                ->              E
		setKey(KeyEvent.KEYCODE_BUTTON_R2, KeyEvent.KEYCODE_E);	//R2                ->              E
		setKey(KeyEvent.KEYCODE_BUTTON_START, KeyEvent.KEYCODE_ENTER);	//Start             ->              Enter
		setKey(KeyEvent.KEYCODE_BUTTON_THUMBL, KeyEvent.KEYCODE_ESCAPE);	//L Stick           ->              Escape
		setKey(KeyEvent.KEYCODE_BUTTON_THUMBR, KeyEvent.KEYCODE_SPACE);	//R Stick           ->              Space
		// Back is remapped only when it comes from a gamepad or joystick source.
		setKey(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_ESCAPE);	//Back                  ->                    Escape
		
		//Generic gamepad buttons
		setKey(KeyEvent.KEYCODE_BUTTON_1, KeyEvent.KEYCODE_A);	//Button 1		->		A
		setKey(KeyEvent.KEYCODE_BUTTON_2, KeyEvent.KEYCODE_X);	//Button 2		->		X
		setKey(KeyEvent.KEYCODE_BUTTON_3, KeyEvent.KEYCODE_D);	//Button 3		->		D
		setKey(KeyEvent.KEYCODE_BUTTON_4, KeyEvent.KEYCODE_W);	//Button 4		->		W
		setKey(KeyEvent.KEYCODE_BUTTON_5, KeyEvent.KEYCODE_Q);	//Button 5		->		Q
		setKey(KeyEvent.KEYCODE_BUTTON_6, KeyEvent.KEYCODE_E);	//Button 6		->		E
		setKey(KeyEvent.KEYCODE_BUTTON_7, KeyEvent.KEYCODE_Q);	//Button 7		->		Q
		setKey(KeyEvent.KEYCODE_BUTTON_8, KeyEvent.KEYCODE_E);	//Button 8		->		E
		setKey(KeyEvent.KEYCODE_BUTTON_9, KeyEvent.KEYCODE_ENTER);	//Button 9		->		Enter
		setKey(KeyEvent.KEYCODE_BUTTON_10, KeyEvent.KEYCODE_SPACE);	//Button 10		->		Space
		setKey(KeyEvent.KEYCODE_BUTTON_11, KeyEvent.KEYCODE_ESCAPE);	//Button 11      	->		Escape
		setKey(KeyEvent.KEYCODE_BUTTON_12, KeyEvent.KEYCODE_ESCAPE);	//Button 12		->		Escape
	}
}
