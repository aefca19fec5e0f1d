/*
 * Turns mouse button changes and drags, delivered as touch events, into native mouse messages.
 * Each call compares the button bits with those saved on the previous call to find which buttons
 * just went down or up, and sends the matching message number through sendMouseEventX. While any
 * button is held, movement is sent as relative deltas scaled by 6. Anything not handled goes to
 * super.onTouch.
 */
package com.galsario.remote.gamepad.support.mouse;

import android.graphics.PointF;
import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.JNILib;
import com.galsario.remote.session.support.TouchSupportWrapper;
import com.galsario.remote.utils.InputEventHelper;

public class GameSkyrimMouseTouchSupport extends TouchSupportWrapper {
	private static final String TAG = "IRISView";
	private static final boolean DEBUG = false;

	private float mMouseMoveRelScale = 6f;
	private PointF mLastMovePos = new PointF(-1f, -1f);
	/**
	 * Button bits from the previous mouse event. It is updated on every mouse event so the pressed
	 * and released masks stay correct.
	 */
	private int mOldButtonState;
	
	public GameSkyrimMouseTouchSupport() {
		super();
	}

	public GameSkyrimMouseTouchSupport(View.OnTouchListener target) {
		super(target);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		if (InputEventHelper.isSource(event.getSource(),
				InputDevice.SOURCE_MOUSE)
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			int eventToSend = -1;
			final int currentButtonState = event.getButtonState();

			// Example: old PRIMARY (1) and current PRIMARY|SECONDARY (3) give pressed 2 and
			// released 0.
			final int pressedButtonState = currentButtonState
					& ~mOldButtonState;

			final int releasedButtonState = ~currentButtonState
					& mOldButtonState;

			mOldButtonState = currentButtonState;
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if ((pressedButtonState & MotionEvent.BUTTON_PRIMARY) != 0)
					eventToSend = 5;
				if ((pressedButtonState & MotionEvent.BUTTON_TERTIARY) != 0)
					eventToSend = 14;
				// Later checks overwrite earlier ones, so when several buttons change in one event
				// the secondary button's code wins, then tertiary.
				if ((pressedButtonState & MotionEvent.BUTTON_SECONDARY) != 0)
					eventToSend = 8;

				// Resets the drag origin so the first move after a press is measured from the
				// press point.
				mLastMovePos.set(event.getX(), event.getY());

				break;
			case MotionEvent.ACTION_UP:
				if ((releasedButtonState & MotionEvent.BUTTON_PRIMARY) != 0)
					eventToSend = 6;
				if ((releasedButtonState & MotionEvent.BUTTON_TERTIARY) != 0)
					eventToSend = 15;
				if ((releasedButtonState & MotionEvent.BUTTON_SECONDARY) != 0)
					eventToSend = 9;
				break;
			case MotionEvent.ACTION_MOVE:
				/* Handle Drag */
				if (currentButtonState > 0) {
					// Historical samples go first, oldest to newest, each advancing mLastMovePos,
					// so the final delta covers only the last step.
					for (int h = 0; h < event.getHistorySize(); h++) {
						final float deltaX = (event.getHistoricalX(h) - mLastMovePos.x)
								* mMouseMoveRelScale;
						final float deltaY = (event.getHistoricalY(h) - mLastMovePos.y)
								* mMouseMoveRelScale;

						JNILib.nativeSendMouseEvent(0x00008A, (int) deltaX,
								(int) deltaY, 0);
						mLastMovePos.set(event.getHistoricalX(h),
								event.getHistoricalY(h));
					}

					final float deltaX = (event.getX() - mLastMovePos.x)
							* mMouseMoveRelScale;
					final float deltaY = (event.getY() - mLastMovePos.y)
							* mMouseMoveRelScale;

					JNILib.nativeSendMouseEvent(0x00008A, (int) deltaX,
							(int) deltaY, 0);
					mLastMovePos.set(event.getX(), event.getY());
					result = true;
				}
				break;
			}
			// Only one message is sent per event, after the switch.
			if (eventToSend != -1) {
				sendMouseEventX(eventToSend, 0x00, 0x00, 0x00);
				result = true;
			}
		}

		if (result || super.onTouch(v, event)) { return true; }
		return false;
	}

	// Packs the low and high words into wParam
	private void sendMouseEventX(int msg, int wparamLow, int wparamHigh,
			int lparam) {
		long wParam = ((wparamHigh << 16) & 0xFFFF0000)
				| ((wparamLow) & 0x0000FFFF);

		JNILib.nativeSendMouseEventX(msg, wParam, lparam);
	}
}
