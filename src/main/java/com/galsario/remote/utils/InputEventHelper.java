/*
 * Turns Android key and motion events and input source bitmasks into readable names for logging,
 * and passes mouse and keyboard input to native code through JNILib. The naming helpers are
 * independent of one another, except that getSourceString tests each flag through isSource. The
 * send methods only reshape their arguments before making the native call.
 */
package com.galsario.remote.utils;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.galsario.remote.JNILib;

public class InputEventHelper {
	
	/**
	 * Returns an empty string for any action other than down, up or multiple.
	 */
	public final static String getActionString(KeyEvent ke) {
		String action = "";
		switch (ke.getAction()) {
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
	
	public static String getActionString(MotionEvent me) {
		String action = "";
		// Masking with ACTION_MASK removes the pointer index bits, so a second finger going down
		// still matches ACTION_POINTER_DOWN. Any action not listed gives an empty string.
		switch (me.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_CANCEL:
				action = "CANCEL";
				break;
			case MotionEvent.ACTION_DOWN:
				action = "DOWN";
				break;
			case MotionEvent.ACTION_HOVER_MOVE:
				action = "HOVER_MOVE";
				break;
			case MotionEvent.ACTION_MOVE:
				action = "MOVE";
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				action = "POINTER_DOWN";
				break;
			case MotionEvent.ACTION_POINTER_UP:
				action = "POINTER_UP";
				break;
			case MotionEvent.ACTION_SCROLL:
				action = "SCROLL";
				break;
			case MotionEvent.ACTION_UP:
				action = "UP";
				break;
			default:
		}
		return action;
	}

	/**
	 * True only when every bit of targetSource is also set in source. A touchscreen source
	 * therefore also matches SOURCE_CLASS_POINTER, because its value contains that class bit. A
	 * targetSource of 0 always matches.
	 */
	public final static boolean isSource(int source, int targetSource) {
		return (source & targetSource) == targetSource;
	}
	
	/**
	 * Each matching name is followed by a space, so a non-empty result ends with a trailing space.
	 * One source can yield several names, such as a class name together with a device name.
	 */
	public final static String getSourceString(int source) {
		StringBuilder buffer = new StringBuilder();
		appendSourceDescriptionIfApplicable(buffer, source, InputDevice.SOURCE_CLASS_BUTTON, "SOURCE_CLASS_BUTTON");
		appendSourceDescriptionIfApplicable(buffer, source, InputDevice.SOURCE_CLASS_POINTER, "SOURCE_CLASS_POINTER");
		appendSourceDescriptionIfApplicable(buffer, source, InputDevice.SOURCE_CLASS_TRACKBALL, "SOURCE_CLASS_TRACKBALL");
		appendSourceDescriptionIfApplicable(buffer, source, InputDevice.SOURCE_CLASS_POSITION, "SOURCE_CLASS_POSITION");
		appendSourceDescriptionIfApplicable(buffer, source, InputDevice.SOURCE_CLASS_JOYSTICK, "SOURCE_CLASS_JOYSTICK");

		appendSourceDescriptionIfApplicable(buffer, source, InputDevice.SOURCE_KEYBOARD, "SOURCE_KEYBOARD");
		appendSourceDescriptionIfApplicable(buffer, source, InputDevice.SOURCE_DPAD, "SOURCE_DPAD");
		appendSourceDescriptionIfApplicable(buffer, source, InputDevice.SOURCE_GAMEPAD, "SOURCE_GAMEPAD");
		appendSourceDescriptionIfApplicable(buffer, source, InputDevice.SOURCE_TOUCHSCREEN, "SOURCE_TOUCHSCREEN");
		appendSourceDescriptionIfApplicable(buffer, source, InputDevice.SOURCE_MOUSE, "SOURCE_MOUSE");
		appendSourceDescriptionIfApplicable(buffer, source, InputDevice.SOURCE_TRACKBALL, "SOURCE_TRACKBALL");
		appendSourceDescriptionIfApplicable(buffer, source, InputDevice.SOURCE_TOUCHPAD, "SOURCE_TOUCHPAD");
		appendSourceDescriptionIfApplicable(buffer, source, InputDevice.SOURCE_JOYSTICK, "SOURCE_JOYSTICK");

		if (0 == buffer.length()) 
			return "SOURCE_UNKNOWN";
		else 
			return buffer.toString();
	}
	
	private static void appendSourceDescriptionIfApplicable(StringBuilder description, int source, int targetSource, String sourceName) {
		if (isSource(source, targetSource)) {
			description.append(sourceName);
			description.append(" ");
		}
	}
	
	public static void sendMouseEvent(int actioncode, int x, int y, int meta) {
		JNILib.nativeSendMouseEvent(actioncode, x, y, meta);
	}
	
	public static void sendMouseEventX(int actioncode, int x, int y, int meta) {
		long vkey = meta & 0xFFFFFFFF; 
		// Puts x in the low 16 bits and y in the next 16 bits. For example, x=10 and y=3 give
		// 0x0003000A.
		long pos = (x & 0xFFFF)|((y << 16) &0xFFFF0000);
		JNILib.nativeSendMouseEventX(actioncode, pos, vkey);
	}
	
	public static void sendKeyboardEvent(int keycode, int keyflag) {
		// The flag is passed first and raised by one, so a keyflag of 0 is sent as 1, followed by
		// the keycode.
		JNILib.nativeSendKeyboardEvent(keyflag+1, keycode);
	}
	
}
