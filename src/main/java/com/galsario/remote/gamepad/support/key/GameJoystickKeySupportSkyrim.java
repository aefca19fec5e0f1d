package com.galsario.remote.gamepad.support.key;

import android.view.View;

public class GameJoystickKeySupportSkyrim extends GameJoystickKeySupport
{
	
	public GameJoystickKeySupportSkyrim(View.OnKeyListener target)
	{
		super(target);
		
		//skyrim
		//D-pad
		setKey(22, 32);		//right	->		D
		setKey(19, 51);		//up	->		W
		setKey(21, 29);		//left	->		A
		setKey(20, 47);		//down	->		S
		setKey(96, 33);		//A		->		E
		setKey(97, 61);		//B		->		Tab
		setKey(99, 46);		//X		->		R
		setKey(100, 62);	//Y 	->		Space
		setKey(102, 57);	//L1 	->		Left Alt
		setKey(104, 57);	//L2	->		Left Alt
		setKey(103, 54);	//R1	->		Z
		setKey(105, 54);	//R2	->		Z
		setKey(106, 113);	//L Stick->		Left Ctrl
		setKey(107, 34);	//R Stick->		F

		setKey(108, 38);	//Start	->		J
		// Back maps only for gamepad or joystick sources; other Back presses reach the wrapped
		// listener.
		setKey(4, 48);		//Back	->		T

		//Generic gamepad buttons
		setKey(188, 46);	//Button 1	->		R
		setKey(189, 33);	//Button 2	->		E
		setKey(190, 61);	//Button 3	->		Tab
		setKey(191, 62);	//Button 4	->		Space
		setKey(192, 57);	//Button 5	->		Left Alt
		setKey(193, 54);	//Button 6	->		Z
		// Negative targets are sent as mouse buttons: -13 right, -12 left.
		setKey(194, -13);	//Button 7 	->		Mouse R click
		setKey(195, -12);	//Button 8	->		Mouse L click

		setKey(196, 38);	//Button 9	->		J
		setKey(197, 48);	//Button 10 	->		T
		setKey(198, 113);	//Button 11	->		Left Ctrl
		setKey(199, 34);	//Button 12	->		F
	}
}
