/*
 * Translates gamepad and joystick key events through a per-instance code table before sending them
 * to the native layer; subclasses fill the table in their constructors via setKey. A negative
 * translated code is sent as a mouse button event instead of a key. Events from other sources, and
 * events the send path reports as unhandled, go on to the wrapped listener.
 */
package com.galsario.remote.gamepad.support.key;

import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;

import com.galsario.remote.JNILib;
import com.galsario.remote.session.support.GenericKeySupport;
import com.galsario.remote.session.support.KeySupportWrapper;
import com.galsario.remote.utils.InputEventHelper;

public class GameJoystickKeySupport extends KeySupportWrapper
{
	private static final boolean DEBUG = false;
	private static final String	TAG		= "IRISView";

	private SparseArray<Integer> mKeyProfile= new SparseArray<Integer>();
	
    public GameJoystickKeySupport(View.OnKeyListener target)
    {
        super(target);
    }

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) 
	{
		boolean handled = false;
		
		if ((InputEventHelper.isSource(event.getSource(),InputDevice.SOURCE_GAMEPAD) || InputEventHelper.isSource(event.getSource(), InputDevice.SOURCE_JOYSTICK)))
		{

			int keyCodeToSend = keyCode;
			// Lookup uses the event's own key code; codes with no entry are sent unchanged.
			Integer keyCodeTranslated = getKey(event.getKeyCode());
			if(keyCodeTranslated != null)
			{
				keyCodeToSend = keyCodeTranslated;
			}
			
			// negative codes stand for mouse buttons
			if(keyCodeToSend < 0)
			{
				handled = doSendMouseEvent(event.getAction(), keyCodeToSend);
			}
			else
			{
				handled = GenericKeySupport.doSendKeyEvent(event.getAction(), keyCodeToSend);
			}
		}
			
		// Short-circuit means the wrapped listener runs only when this class did not handle the
		// event.
		return handled || super.onKey(v, keyCode, event);
	}

	protected void setKey(int from, Integer to)
	{
		mKeyProfile.put(from, to);
	}

	public Integer getKey(int from)
	{
		// Returns null when no mapping exists for the code.
		return (mKeyProfile != null) ? mKeyProfile.get(from) : null;
	}
	
	private boolean doSendMouseEvent(int keyAction, int keyCode)
	{
		// The absolute value maps -12 to the left button and -13 to the right; any other negative
		// code sends nothing yet still returns true.
		switch(Math.abs(keyCode))
		{
			case 12:
			{
				sendMouseEventX((keyAction == KeyEvent.ACTION_DOWN)?LBUTTONDOWN:LBUTTONUP, 0, 0, 0);
			}break;

			case 13:
			{
				sendMouseEventX((keyAction == KeyEvent.ACTION_DOWN)?RBUTTONDOWN:RBUTTONUP, 0, 0, 0);
			}break;
		}
		return true;
	}

	private static final int LBUTTONDOWN = 5; // 0x05
	private static final int LBUTTONUP = 6; // 0x06
	private static final int RBUTTONDOWN = 8; // 0x08
	private static final int RBUTTONUP = 9; // 0x09
	private void sendMouseEventX(int type, int x, int y, int param)
	{ 
		long wparam = param;
		// Packs y into the high 16 bits and x into the low 16, so x=3, y=2 gives 0x00020003.
		long lparam = ((y << 16) & 0xFFFF0000) | (x & 0x0000FFFF);
		JNILib.nativeSendMouseEventX(type, lparam, wparam);
	} 
}
