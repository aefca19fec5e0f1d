/*
 * Sends mouse hover motion to the native side as scaled relative deltas and wheel axes as a packed
 * scroll value, both through JNILib.nativeSendMouseEvent. Unhandled actions and non-mouse input go
 * to the wrapped motion handler.
 */
package com.galsario.remote.gamepad.support.mouse;

import android.graphics.PointF;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.JNILib;
import com.galsario.remote.session.support.MotionSupportWrapper;
import com.galsario.remote.utils.InputEventHelper;

public class GameSkyrimMouseMotionSupport extends MotionSupportWrapper {
	private static final String TAG = "IRISView";
	private static final boolean DEBUG = false;

	/**
	 * Multiplier for each pixel delta. setScale can replace it at any time.
	 */
	private float mMouseMoveRelScale = 6f;
	/**
	 * Previous pointer position. It starts at (-1, -1), so the first hover delta is measured from
	 * that point.
	 */
	private PointF mLastMovePos = new PointF(-1f, -1f);

	public GameSkyrimMouseMotionSupport() {
		super();
	}

	public GameSkyrimMouseMotionSupport(MotionSupportWrapper target) {
		super(target);
	}

	@Override
	public boolean onGenericMotion(View v, MotionEvent event) {
		boolean result = false;

		if (InputEventHelper.isSource(event.getSource(),
				InputDevice.SOURCE_MOUSE)) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_HOVER_MOVE:
				// Send relative movement scaled by mMouseMoveRelScale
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
				{
					final float deltaX = (event.getX() - mLastMovePos.x)
							* mMouseMoveRelScale;
					final float deltaY = (event.getY() - mLastMovePos.y)
							* mMouseMoveRelScale;

					JNILib.nativeSendMouseEvent(0x00008A, (int) deltaX,
							(int) deltaY, 0);
				}
				mLastMovePos.set(event.getX(), event.getY());
				result = true;
				break;
			case MotionEvent.ACTION_SCROLL:
				// Each axis is multiplied by -20 and rounded; horizontal goes in the low 16 bits
				// and vertical in the high 16. Example: VSCROLL -1 and HSCROLL 0 give 0x00140000.
				int lParam = Math.round(event.getAxisValue(MotionEvent.AXIS_HSCROLL) * -20)
						& 0xFFFF
						| ((Math.round(event.getAxisValue(MotionEvent.AXIS_VSCROLL) * -20)) << 16);
				JNILib.nativeSendMouseEvent(0x00000B, 0, 0, lParam);
				result = true;
				break;
			}
		}

		if (result || super.onGenericMotion(v, event)) { return true; }
		return false;
	}

	public void setScale(float aScale){
		mMouseMoveRelScale = aScale;
	}
}
