package com.galsario.remote.gamepad.support.key;

import android.view.View;

public class GameJoystickKeySupportGeneral extends GameJoystickKeySupport
{
	public GameJoystickKeySupportGeneral(View.OnKeyListener target)
	{
		// Keys are Android KeyEvent codes; sources without an entry pass through unchanged.
		super(target);
		
		//1v1 general
		setKey(96, 29);	//A			->		A
		setKey(97, 30);	//B			->		B
		setKey(98, 31);	//C			->		C
		setKey(99, 52);	//X			->		X
		setKey(100, 53);	//Y			->		Y
		setKey(101, 54);	//Z			->		Z
		setKey(102, 40);	//L1		->		L
		setKey(104, 113);	//L2		->		Left Ctrl
		setKey(103, 46);	//R1		->		R
		setKey(105, 57);	//R2		->		Left Alt
		setKey(108, 66);	//Start		->		Enter
		setKey(109, 62);	//Select		->		Space
		setKey(110, 41);	//Mode		->		M
		setKey(106, 61);	//L Stick		->		Tab
		setKey(107, 59);	//R Stick		->		Left Shift
		
		//Generic gamepad buttons
		setKey(188, 49);	//Button 1		->		U
		setKey(189, 38);	//Button 2		->		J
		setKey(190, 39);	//Button 3		->		K
		setKey(191, 37);	//Button 4		->		I
		setKey(192, 48);	//Button 5		->		T
		setKey(193, 53);	//Button 6		->		Y
		setKey(194, 35);	//Button 7		->		G
		setKey(195, 36);	//Button 8		->		H
		setKey(196, 40);	//Button 9		->		L
		setKey(197, 43);	//Button 10		->		O
		setKey(198, 54);	//Button 11		->		Z
		setKey(199, 52);	//Button 12		->		X
		setKey(200, 31);	//Button 13		->		C
		setKey(201, 50);	 //Button 14		->	 V
		setKey(202, 30);	//Button 15		->		B
		setKey(203, 42);	//Button 16		->		N
	}
}
