package com.galsario.remote.gamepad.support.key;

import android.view.View;

public class GameJoystickKeySupportPES extends GameJoystickKeySupport
{
	public GameJoystickKeySupportPES(View.OnKeyListener target)
	{
		super(target);
		// C and Z have no entry here, so they send their own codes.
		setKey(96, 52);		//A			->		X
		setKey(97, 32);		//B			->		D
		setKey(99, 29);		//X			->		A
		setKey(100, 51);	//Y			->		W
		// Both shoulder pairs share a target, so L1 and L2 are interchangeable, as are R1 and R2.
		setKey(102, 45);	//L1		        ->		 Q
		setKey(104, 45);	//L2                ->              Q
		setKey(103, 33);	//R1                ->              E
		setKey(105, 33);	//R2                ->              E
		setKey(108, 66);	//Start             ->              Enter
		setKey(106, 111);	//L Stick           ->              Escape
		setKey(107, 62);	//R Stick           ->              Space
		// Back is remapped only when it comes from a gamepad or joystick source.
		setKey(4, 111);	//Back                  ->                    Escape
		
		//Generic gamepad buttons
		setKey(188, 29);	//Button 1		->		A
		setKey(189, 52);	//Button 2		->		X
		setKey(190, 32);	//Button 3		->		D
		setKey(191, 51);	//Button 4		->		W
		setKey(192, 45);	//Button 5		->		Q
		setKey(193, 33);	//Button 6		->		E
		setKey(194, 45);	//Button 7		->		Q
		setKey(195, 33);	//Button 8		->		E
		setKey(196, 66);	//Button 9		->		Enter
		setKey(197, 62);	//Button 10		->		Space
		setKey(198, 111);	//Button 11      	->		Escape
		setKey(199, 111);	//Button 12		->		Escape
	}
}
