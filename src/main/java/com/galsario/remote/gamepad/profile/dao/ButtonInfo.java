package com.galsario.remote.gamepad.profile.dao;

public interface ButtonInfo extends WidgetInfo {
	enum Transition {
		FIRST_DOWN, REPEATING_DOWN, REPEATING_UP, LAST_UP, DOWN, UP
	}
	/**
	 * The trigger strings are the enum constant names, e.g. TRIGGER_DOWN is "DOWN", so renaming a
	 * constant changes the string.
	 */
	String TRIGGER_FIRST_DOWN = Transition.FIRST_DOWN.toString();
	String TRIGGER_REPEATING_DOWN = Transition.REPEATING_DOWN.toString();
	String TRIGGER_REPEATING_UP = Transition.REPEATING_UP.toString();
	String TRIGGER_LAST_UP = Transition.LAST_UP.toString();
	String TRIGGER_DOWN = Transition.DOWN.toString();
	String TRIGGER_UP = Transition.UP.toString();
	boolean getToggleMode();

	String getDefaultIcon();
}
