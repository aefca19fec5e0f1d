/*
 * Forwards mouse hover positions as absolute coordinates and wheel axes as a packed scroll value
 * to the native side. A hover enter arms a skip so that the first hover move afterwards is not
 * sent. Hover enter and exit are both consumed without sending anything.
 */
package com.galsario.remote.gamepad.support.mouse;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.JNILib;
import com.galsario.remote.session.support.MotionSupportWrapper;
import com.galsario.remote.utils.InputEventHelper;

public class GameWowMouseMotionSupport extends MotionSupportWrapper {
	private static final String TAG = "IRISView";
	private static final boolean DEBUG = false;

	/**
	 * Decremented on every hover move. Only moves that find it at zero or below are sent.
	 */
	private int mSkipHoverEventCount = 0;

	public GameWowMouseMotionSupport() {
		super();
	}

	public GameWowMouseMotionSupport(MotionSupportWrapper target) {
		super(target);
	}

	@Override
	public boolean onGenericMotion(View v, MotionEvent event) {
		boolean result = false;

		if (InputEventHelper.isSource(event.getSource(),
				InputDevice.SOURCE_MOUSE)) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_HOVER_MOVE:
				// The first move after entering is skipped
				if (mSkipHoverEventCount-- <= 0) {
					for (int h = 0; h < event.getHistorySize(); h++) {
						JNILib.nativeSendMouseEvent(0x00000A,
								(int) event.getHistoricalX(h), (int) event.getHistoricalY(h), 0);
					}

					JNILib.nativeSendMouseEvent(0x00000A,
							(int) event.getX(), (int) event.getY(), 0);
					result = true;
				}
				break;
			case MotionEvent.ACTION_SCROLL:
				// Each axis is multiplied by -20 and rounded. Horizontal is masked into the low 16
				// bits and vertical is shifted into the high 16 bits.
				int lParam = Math.round(event.getAxisValue(MotionEvent.AXIS_HSCROLL) * -20)
						& 0xFFFF
						| ((Math.round(event.getAxisValue(MotionEvent.AXIS_VSCROLL) * -20)) << 16);
				JNILib.nativeSendMouseEvent(0x00000B, 0, 0, lParam);
				result = true;
				break;
			case MotionEvent.ACTION_HOVER_ENTER:
				mSkipHoverEventCount = 1;
				result = true;
				break;
			case MotionEvent.ACTION_HOVER_EXIT:
				result = true;
				break;
			}
		}

		if (result || super.onGenericMotion(v, event)) { return true; }
		return false;
	}
}
