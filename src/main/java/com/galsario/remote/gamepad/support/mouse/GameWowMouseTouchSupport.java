/*
 * Turns mouse button changes and drags, delivered as touch events, into native mouse messages.
 * Button changes are found by comparing with the bits saved on the previous call. A press is sent
 * with the absolute pointer position through sendMouseEvent. A release is sent with zero
 * parameters through sendMouseEventX. While a button is held, movement is sent as doubled deltas
 * packed into one wParam. Unhandled events go to super.onTouch.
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

public class GameWowMouseTouchSupport extends TouchSupportWrapper {
	private static final String TAG = "IRISView";
	private static final boolean DEBUG = false;

	/**
	 * Fixed at 2, so each pixel of drag is sent as two units.
	 */
	private final float mMouseMoveRelScale = 2f;
	private PointF mLastMovePos = new PointF(-1f, -1f);
	/**
	 * Button bits from the previous mouse event, used to find which buttons were pressed or
	 * released now.
	 */
	private int mOldButtonState;
	
	public GameWowMouseTouchSupport() {
		super();
	}

	public GameWowMouseTouchSupport(View.OnTouchListener target) {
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
				// Later checks overwrite earlier ones, so with several new presses in one event
				// the secondary button's code is sent.
				if ((pressedButtonState & MotionEvent.BUTTON_SECONDARY) != 0)
					eventToSend = 8;

				mLastMovePos.set(event.getX(), event.getY());
				if (eventToSend != -1) {
					// A press carries the pointer position, truncated to whole pixels.
					sendMouseEvent(eventToSend, (int) event.getX(),
							(int) event.getY(), 0);
					result = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if ((releasedButtonState & MotionEvent.BUTTON_PRIMARY) != 0)
					eventToSend = 6;
				if ((releasedButtonState & MotionEvent.BUTTON_TERTIARY) != 0)
					eventToSend = 15;
				if ((releasedButtonState & MotionEvent.BUTTON_SECONDARY) != 0)
					eventToSend = 9;
				
				if (eventToSend != -1) {
					sendMouseEventX(eventToSend, 0x00, 0x00, 0x00);
					result = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				/* Handle Drag */
				if (currentButtonState > 0) {
					// Historical samples are replayed oldest first, each as its own delta from
					// mLastMovePos.
					for (int h = 0; h < event.getHistorySize(); h++) {
						final float deltaX = (event.getHistoricalX(h) - mLastMovePos.x)
								* mMouseMoveRelScale;
						final float deltaY = (event.getHistoricalY(h) - mLastMovePos.y)
								* mMouseMoveRelScale;

						// The X delta goes in the low word of wParam and the Y delta in the high
						// word. Example: deltaX -3 and deltaY 4 pack to 0x0004FFFD.
						sendMouseEventX(0x00008B, (int) deltaX, (int) deltaY, 0);
						mLastMovePos.set(event.getHistoricalX(h),
								event.getHistoricalY(h));
					}

					final float deltaX = (event.getX() - mLastMovePos.x)
							* mMouseMoveRelScale;
					final float deltaY = (event.getY() - mLastMovePos.y)
							* mMouseMoveRelScale;

					sendMouseEventX(0x00008B, (int) deltaX, (int) deltaY, 0);
					mLastMovePos.set(event.getX(), event.getY());
					result = true;
				}
				break;
			}
		}

		if (result || super.onTouch(v, event)) { return true; }
		return false;
	}

	/**
	 * Passes its values through unchanged, with no packing.
	 */
	private void sendMouseEvent(int msg, int wparam, int lparam, int data) {
		JNILib.nativeSendMouseEvent(msg, wparam, lparam, data);
	}

	// Packs the low and high words into wParam
	private void sendMouseEventX(int msg, int wparamLow, int wparamHigh,
			int lparam) {
		// Masking keeps 16 bits of each part, so a negative low word is stored as its 16-bit two's
		// complement.
		long wParam = ((wparamHigh << 16) & 0xFFFF0000)
				| ((wparamLow) & 0x0000FFFF);

		JNILib.nativeSendMouseEventX(msg, wParam, lparam);
	}
}
