/*
 * Forwards key presses and releases from keyboard-source devices to the native side, other than
 * those from the virtual keyboard. onKey selects the events, and the static doSendKeyEvent filters
 * them through a shared key map and sends them. Because doSendKeyEvent is public and static, it
 * can be called without an instance.
 */
package com.galsario.remote.gamepad.support.key;

import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;

import com.galsario.remote.JNILib;
import com.galsario.remote.session.support.KeySupportWrapper;
import com.galsario.remote.utils.InputEventHelper;

import java.util.HashMap;

public class GameKeySupport extends KeySupportWrapper {
	private static final String TAG = "IRISView";
	private static final boolean DEBUG = false;

	/**
	 * Shared by every instance. A null value drops the key, a non-null value replaces the key
	 * code, and keys not in the map pass through unchanged.
	 */
	private static HashMap<Integer, Integer> mKeyFilter = new HashMap<Integer, Integer>() {{
		put(KeyEvent.KEYCODE_UNKNOWN, null);
		put(KeyEvent.KEYCODE_VOLUME_UP, null);
		put(KeyEvent.KEYCODE_VOLUME_DOWN, null);
		put(KeyEvent.KEYCODE_VOLUME_MUTE, null);

		// translate back to escape
		put(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_ESCAPE);
	}};

	public GameKeySupport() {
		super();
	}

	public GameKeySupport(View.OnKeyListener target) {
		super(target);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = false;
		if (InputEventHelper.isSource(event.getSource(),
				InputDevice.SOURCE_KEYBOARD)) {
			if (event.getDeviceId() != KeyCharacterMap.VIRTUAL_KEYBOARD) {
				// Skip events from the virtual keyboard, only real devices are sent
				result = doSendKeyEvent(event.getAction(), event.getKeyCode());
			}
		}

		// Returns only the send result and does not call super.onKey, so an event that is not sent
		// is reported as unhandled.
		return result;
	}

	/**
	 * Labels the event's action. Any action other than the three listed gives an empty string.
	 */
	public final static String getActionString(KeyEvent e) {
		String action = "";
		switch (e.getAction()) {
		case KeyEvent.ACTION_DOWN:
			action = "DOWN";
			break;
		case KeyEvent.ACTION_UP:
			action = "UP";
			break;
		case KeyEvent.ACTION_MULTIPLE:
			action = "MULTIPLE";
			break;
		}
		return action;
	}

	public final static boolean doSendKeyEvent(int action, int keyCode) {
		if (mKeyFilter.containsKey(keyCode)) {
			Integer mappedKeyCode = mKeyFilter.get(keyCode);
			if (mappedKeyCode != null) {
				// key-mapping
				keyCode = mappedKeyCode.intValue();
			} else {
				// ignore
				return false;
			}
		}
		// The native action is the Android action plus one: ACTION_DOWN (0) is sent as 1 and
		// ACTION_UP (1) as 2.
		JNILib.nativeSendKeyboardEvent(action + 1, keyCode);

		return true;
	}
}
