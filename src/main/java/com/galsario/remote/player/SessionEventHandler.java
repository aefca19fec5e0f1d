/*
 * Handler subclass that only defines the touch and scale mode enums and message codes for session
 * events; it adds no handling logic of its own.
 */
package com.galsario.remote.player;

import android.os.Handler;

public class SessionEventHandler extends Handler {
	public enum TouchMode { GESTURE_MODE, TRACKPAD_MODE, GAMEPAD_MODE }
	public enum ScaleMode { SHARP_MODE, SMOOTH_MODE }

	/**
	 * The codes are grouped by hundreds: UI events 1xx, free trial 2xx, benchmark 3xx, network
	 * status 4xx.
	 */
	public final static int SESSION_EVENT_SHOW_HINTS				= 100;
	public final static int SESSION_EVENT_SWITCH_MODE				= 101;
	public final static int SESSION_EVENT_TOGGLE_HOTKEY_BAR			= 102;
	public final static int SESSION_EVENT_VISIBLE_RECT_CHANGED		= 103;
	public final static int SESSION_EVENT_SHOW_FREE_TRAIL_HINTS		= 201;
	public final static int SESSION_EVENT_SHOW_FREE_TRAIL_TIMEOUT	= 202;
	public final static int SESSION_EVENT_UPDATE_BENCHMARK			= 301;
	public final static int SESSION_EVENT_UPDATE_NETWORKSTATUS		= 401;
}
