/*
 * Turns BACK and MENU key events from a mouse into numbered mouse messages sent through
 * JNILib.nativeSendMouseEventX. It sits in front of a wrapped key listener. Anything it does not
 * send falls through to super.onKey.
 */
package com.galsario.remote.gamepad.support.key;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;

import com.galsario.remote.JNILib;
import com.galsario.remote.session.support.KeySupportWrapper;
import com.galsario.remote.utils.InputEventHelper;

public class ASUSMouseKeySupport extends KeySupportWrapper {
	private static final String TAG = "IRISView";
	private static final boolean DEBUG = false;

	public ASUSMouseKeySupport() {
		super();
	}

	public ASUSMouseKeySupport(View.OnKeyListener target) {
		super(target);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = false;
		if (InputEventHelper.isSource(event.getSource(),
				InputDevice.SOURCE_MOUSE)) {
			// -1 means nothing to send. Other keys, and actions other than down and up, leave it
			// unchanged.
			int eventToSend = -1;
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					eventToSend = 8;
					break;
				case KeyEvent.ACTION_UP:
					eventToSend = 9;
					break;
				}
				break;

            case KeyEvent.KEYCODE_MENU:
				switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					eventToSend = 14;
					break;
				case KeyEvent.ACTION_UP:
					eventToSend = 15;
					break;
				}
				break;
			}

			if (eventToSend > 0)
				result = sendMouseEventX(eventToSend, 0, 0, 0);
		}

		if (result || super.onKey(v, keyCode, event)) { return true; }
		return false;
	}

	// Packs the low and high words into wParam
	private boolean sendMouseEventX(int msg, int wparamLow, int wparamHigh,
			int lparam) {
		// Example: low 3 and high 2 give 0x00020003. Every caller here passes zeros, so wParam is
		// 0.
		long wParam = ((wparamHigh << 16) & 0xFFFF0000)
				| ((wparamLow) & 0x0000FFFF);

		JNILib.nativeSendMouseEventX(msg, wParam, lparam);

		// Always reports success, so a sent message marks the key as consumed.
		return true;
	}
}
