package com.galsario.remote.gamepad.profile.dao;

public interface ButtonInfo extends WidgetInfo {
	enum Transition {
		FIRST_DOWN, REPEATING_DOWN, REPEATING_UP, LAST_UP, DOWN, UP
	}
	/**
	 * The trigger strings are the enum constant names, e.g. TRIGER_DOWN is "DOWN", so renaming a
	 * constant changes the string.
	 */
	String TRIGER_FIRST_DOWN = Transition.FIRST_DOWN.toString();
	String TRIGER_REPEATING_DOWN = Transition.REPEATING_DOWN.toString();
	String TRIGER_REPEATING_UP = Transition.REPEATING_UP.toString();
	String TRIGER_LAST_UP = Transition.LAST_UP.toString();
	String TRIGER_DOWN = Transition.DOWN.toString();
	String TRIGER_UP = Transition.UP.toString();
	boolean getToggleMode();

	String getDefaultIcon();
}
