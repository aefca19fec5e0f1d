/*
 * A shared touch listener that consumes every touch event without acting on it, so no later
 * handler sees them.
 */
package com.galsario.remote.gamepad.view;

import android.view.MotionEvent;
import android.view.View;

public final class NullEventListener implements View.OnTouchListener {

	public static final NullEventListener INSTANCE = new NullEventListener();
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		//prevent further touch event.
		return true;
	}

}
