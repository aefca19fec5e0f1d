package com.galsario.remote.gamepad.support.joystick;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.JNILib;
import com.galsario.remote.session.support.MotionSupportWrapper;

/**
 * Turns right-stick motion into relative mouse moves and the triggers into mouse button presses.
 * Every event is then passed on down the wrapper chain.
 */
public class GameSkyrimJoystickMotionSupport extends MotionSupportWrapper {
	private static final boolean DEBUG = false;
	
	/**
	 * Cursor timer period. At full deflection SCALE gives 1600 units per second, about 25.6 per 16
	 * ms step.
	 */
	private final long STEP = 16; // 16ms
	private final float SCALE = 1600.0f;
	
	private InputDevice mLastInputDevice;

	private float mPositionX;
	private float mPositionY;
	private float mVelocityX;
	private float mVelocityY;
	private long mLastStepTime;

	private static final String TAG = "IRISView";

	private Handler mHandler = new Handler();

	private final Runnable mStepRunnable = new Runnable() {
		public void run() {
			moveMouseCursor();
		}
	};

	private boolean bLeftBtnPressed = false;
	private boolean bRightBtnPressed = false;

	
	public GameSkyrimJoystickMotionSupport() {
		super();
	}
	
	public GameSkyrimJoystickMotionSupport(MotionSupportWrapper next) {
		super(next);
	}

	@Override
	public boolean onGenericMotion(View v, MotionEvent motion) {
		int source = motion.getSource();
		
		/**
		 * Support the motion of game controller stick for mouse move
		 * by convert motion value to action_move
		 */
		if ((source & InputDevice.SOURCE_CLASS_JOYSTICK) != 0
				&& motion.getAction() == MotionEvent.ACTION_MOVE) {
			// If the device can't be resolved, false is returned and the event skips the rest of
			// the chain.
			if (mLastInputDevice == null
					|| mLastInputDevice.getId() != motion.getDeviceId()) {
				mLastInputDevice = motion.getDevice();
				if (mLastInputDevice == null) {
					return false;
				}
			}

			// Historical samples go first, oldest to newest, then the current one with -1.
			for (int i = 0; i < motion.getHistorySize(); i++) {
				processJoystickInput(motion, i);
			}
			
			processJoystickInput(motion, -1);
		}

		return super.onGenericMotion(v, motion);
	}

	/**
	 * Convert joystick motion stick value to mouse move position
	 * @param event
	 * @param historyPos
	 */
	private void processJoystickInput(MotionEvent event,
			int historyPos) {

		InputDevice inputDevice = event.getDevice();

		// Calculate the horizontal distance to move by
		// using the RX axis, falling back to the Z axis.
		float x = getCenteredAxis(event, inputDevice,
				MotionEvent.AXIS_RX, historyPos);
		if (x == 0) {
			x = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_Z, historyPos);
		}

		// Calculate the vertical distance to move by
		// using the RY axis, falling back to the RZ axis.
		float y = getCenteredAxis(event, inputDevice,
				MotionEvent.AXIS_RY, historyPos);
		if (y == 0) {
			y = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_RZ, historyPos);
		}
		
		// Set the mouse movement here.
		if ((x != 0 || y != 0) && mVelocityX == 0 && mVelocityY == 0) {
			mHandler.postDelayed(mStepRunnable, STEP);
			mLastStepTime = SystemClock.uptimeMillis() - STEP;
		}
		setMouseMovement(x, y);
		
		// Process the mouse move.
		long when;
		if (historyPos < 0) {
			when = event.getEventTime();
		}
		else {
			when = event.getHistoricalEventTime(historyPos);
		}
		step(when);
		
		// Process buttons here.
		float rightTrigger = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_RTRIGGER, historyPos);
		// The flag sends exactly one press when the trigger leaves the flat zone and one release
		// when it returns.
		if (rightTrigger != 0) { // RTRIGGER is down
			if (!bLeftBtnPressed) {
				bLeftBtnPressed = true;
				sendMouseEventX(5,
					0, 0, 0);
			}
		}
		else if (bLeftBtnPressed) {
			bLeftBtnPressed = false;
			sendMouseEventX(6,
					0, 0, 0);
		}

		float leftTrigger = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_LTRIGGER, historyPos);
		if (leftTrigger != 0) { // LTRIGGER is down
			if (!bRightBtnPressed) {
				bRightBtnPressed = true;
				sendMouseEventX(8,
					0, 0, 0);
			}
		}
		else if (bRightBtnPressed) {
			bRightBtnPressed = false;
			sendMouseEventX(9,
					0, 0, 0);
		}
	}

	/**
	 * Returns 0 for an undefined axis, a value inside the flat zone, or any exception, which is
	 * logged.
	 */
	private static float getCenteredAxis(MotionEvent event,
			InputDevice device, int axis, int historyPos) {
		
		try {
			final InputDevice.MotionRange range =
					device.getMotionRange(axis, event.getSource());
	
			// A joystick may not have all of its axes defined.
			if (range != null) {
				final float flat = range.getFlat();
				final float value =
						historyPos < 0 ? event.getAxisValue(axis) :
							event.getHistoricalAxisValue(axis, historyPos);
				
				// Ignore axis values that are within the 'flat' region of
				// the joystick axis.
				if (Math.abs(value) > flat) {
					return value;
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "GameJoystickMotionSupport::getCenteredAxis ex:" +
						ex.toString());
		}

		return 0;
	}

	/**
	 * Only the whole-unit part of the accumulated position is sent; the fraction is kept. Slow
	 * stick motion therefore still moves the cursor: at 0.4 per step it moves 1 unit roughly every
	 * two or three steps.
	 */
	private void moveMouseCursor() {
		long when = SystemClock.uptimeMillis();
		step(when);
		
		int offsetX = (int) mPositionX;
		int offsetY = (int) mPositionY;
		
		if (mVelocityX != 0 || mVelocityY != 0) {
			// Move the mouse position only if it needs to move (offsets only).
			if (offsetX != 0 || offsetY != 0) {
				sendMouseMoveEvent(offsetX, offsetY);
				mPositionX -= offsetX;
				mPositionY -= offsetY;
			}
			// The timer is rescheduled only while a velocity is set. Once the stick is back in the
			// flat zone, the loop stops.
			mHandler.postAtTime(mStepRunnable, when + STEP);
		}
	}

	private void step(long when) {
		// For example, 16 ms gives a tau of 0.016, so a velocity of 800 adds 12.8 units.
		float tau = (when - mLastStepTime) * 0.001f;
		mLastStepTime = when;
		mPositionX += mVelocityX * tau;
		mPositionY += mVelocityY * tau;
	}

	private void setMouseMovement(float x, float y) {
		mVelocityX = x * SCALE;
		mVelocityY = y * SCALE;
	}

	private void sendMouseMoveEvent(float x, float y) {
		int nx = (int) x;
		int ny = (int) y;
	    JNILib.nativeSendMouseEvent(138,
	    		nx, ny, 0);
	}
	
	private void sendMouseEventX(int msg, int x, int y, int scroll) {
		long wparam = scroll;
	    int lparam  = y;
	    // Y goes into the high 16 bits and x into the low 16 bits; masking x keeps its sign bits
	    // out of y.
	    lparam  <<= 16;
	    lparam  &= ~((1 << 16) - 1);
	    lparam  |= x  & ((1 << 16) - 1);
	    JNILib.nativeSendMouseEventX(msg, lparam, wparam);
	}
}
