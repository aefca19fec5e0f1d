/*
 * Forwards joystick and gamepad input from Android views to native code via
 * JNILib.nativeSendJoystickEvent. A lazily created single instance fills the inherited motion and
 * key listener fields. For each sample of a move event, the motion listener scales the axes to
 * signed 16-bit values and sends packed stick, hat, trigger and right-stick events. The key
 * listener keeps a bitmask of held buttons and resends the whole mask on every button change.
 */
package com.galsario.remote.gamepad.support.joystick;

import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.JNILib;
import com.galsario.remote.utils.InputEventHelper;

public class CommonJoystickListener extends JoystickListener {
	private static final boolean DEBUG = false;
	private static final String TAG = "IRISView";
	
	private static CommonJoystickListener mInstance = null;
	
	/**
	 * Gives true when the source has the joystick class bit; a null event gives false.
	 */
	private boolean isJoystickDevice(MotionEvent event) {
		if (event == null)
			return false;
		
		int source = event.getSource();
		
		if ((source & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Private, so instances come only from getSingleInstance.
	 */
	private CommonJoystickListener() {
		mGenericMotionListener = new SkyrimJoystickMotionListener();
		mKeyListener = new SkyrimJoystickKeyListener();
	}
	
	public static CommonJoystickListener getSingleInstance() {
		if (mInstance == null) {
			mInstance = new CommonJoystickListener();
		}
		
		return mInstance;
	}
	
	private class SkyrimJoystickMotionListener implements View.OnGenericMotionListener {
		/**
		 * onGenericMotion sets this to the current event's device before processing, and the hat
		 * fallbacks read their ranges from it.
		 */
		private InputDevice mLastInputDevice;
		
		/**
		 * Truncation toward zero maps 1.0 to 32767, -1.0 to -32768 and 0 to 0.
		 */
		private int transformAxisValue(float axisValue) {
			return (int) (32768.0f * axisValue  - 0.5);
		}
		
		/**
		 * Uses the sample at historyPos, or the current value when historyPos is negative. Returns
		 * 0 inside the flat dead zone, when the axis has no range on this source, or on any
		 * exception such as a null device.
		 */
		private float getCenteredAxis(MotionEvent event, InputDevice device,
				int axis, int historyPos) {
			
			try {
				final InputDevice.MotionRange range = device.getMotionRange(axis,
						event.getSource());
				if (range != null) {
					final float flat = range.getFlat();
					final float value = historyPos < 0 ? event.getAxisValue(axis)
							: event.getHistoricalAxisValue(axis, historyPos);
					if (Math.abs(value) > flat) {
						return value;
					}
				}
			} catch (Exception ex) {
			}
			
			return 0f;
		}

		private void processMotionEvent(MotionEvent event, int historyPos) {
			InputDevice inputDevice = event.getDevice();
			// Whenever the earlier axis reads 0, X falls back to hat X and then Z; Y below does
			// the same with hat Y and then RZ.
			float lx = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_X, historyPos);
			if (lx == 0) {
				lx = getCenteredAxis(event, mLastInputDevice, MotionEvent.AXIS_HAT_X, historyPos);
			}
			if (lx == 0) {
				lx = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_Z, historyPos);
			}
			int x = transformAxisValue(lx);
            
			float ly = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_Y, historyPos);
			if (ly == 0) {
				ly = getCenteredAxis(event, mLastInputDevice, MotionEvent.AXIS_HAT_Y, historyPos);
			}
			if (ly == 0) {
				ly = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_RZ, historyPos);
			}
			int y = transformAxisValue(ly);
			
			// Pack Y into the high 16 bits and X into the low 16 bits.
			int sendValue = y;
			// Example: x 32767 and y -32768 pack to 0x80007FFF. Masking x to 16 bits stops a
			// negative X from overwriting Y's half.
			sendValue <<= 16;
			sendValue &= ~((1 << 16) - 1);
			sendValue |= x & ((1 << 16) - 1);
			  
			JNILib.nativeSendJoystickEvent(EVENT_TYPE_AXIS_X_Y,
					sendValue, 0);
			
			float cx = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_HAT_X, historyPos);
			cx = transformAxisValue(cx);
			
			float cy = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_HAT_Y, historyPos);
			cy = transformAxisValue(cy);
			
			sendValue = (int) cy;
			sendValue <<= 16;
			sendValue &= ~((1 << 16) - 1);
			sendValue |= (int) cx & ((1 << 16) - 1);
			
			JNILib.nativeSendJoystickEvent(EVENT_TYPE_AXIS_HAT_XY, sendValue, 0);
			
			// Triggers go out unpacked, and the int-to-float round trip stays exact for 16-bit
			// values.
			float lt = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_Z, historyPos);
			float rt = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_RZ, historyPos);
			
			lt = transformAxisValue(lt);
			rt = transformAxisValue(rt);
			
			JNILib.nativeSendJoystickEvent(EVENT_TYPE_AXIS_Z, (int) lt, 0);
			JNILib.nativeSendJoystickEvent(EVENT_TYPE_AXIS_RZ, (int) rt, 0);
			
			float rx = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_RX, historyPos);
			float ry = getCenteredAxis(event, inputDevice, MotionEvent.AXIS_RY, historyPos);
			
			rx = transformAxisValue(rx);
			ry = transformAxisValue(ry);
			
			sendValue = (int) ry;
			sendValue <<= 16;
			sendValue &= ~((1 << 16) - 1);
			sendValue |= (int) rx & ((1 << 16) - 1);
			
			JNILib.nativeSendJoystickEvent(EVENT_TYPE_AXIS_RX_RY, sendValue, 0);
			
			Log.d(TAG, "SkyrimJoysticMotionListener::processMotionEvent() x:" + x + " y:" + y
					+ " z:" + (int) lt + " rz:" + (int) rt + " rx:" + (int) rx + " ry:" + (int) ry
					+ " hatX:" + (int) cx + " hatY:" + (int) cy);
		}

		@Override
		public boolean onGenericMotion(View v, MotionEvent event) {
			// Non-joystick events are consumed without sending anything.
			if (!InputEventHelper.isSource(event.getSource(), InputDevice.SOURCE_JOYSTICK)) {
				return true;
			}

			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_MOVE:
					// A move with no device returns false and sends nothing.
					if (mLastInputDevice == null
							|| mLastInputDevice.getId() != event.getDeviceId()) {
						mLastInputDevice = event.getDevice();
						if (mLastInputDevice == null) {
							return false;
						}
					}

					// Historical samples are replayed oldest first, then the current one (-1), so
					// every batched position reaches native code in order.
					for (int i = 0; i < event.getHistorySize(); i++) {
						processMotionEvent(event, i);
					}
					
					processMotionEvent(event, -1);
					break;
			}
			
			return true;
		}
	}
	
	private class SkyrimJoystickKeyListener implements View.OnKeyListener {
		/**
		 * One bit per held button, positioned by getIndex.
		 */
		private int mButtonsState = 0;
		
		/**
		 * BUTTON_1..BUTTON_16 map to bits 0..15 and BUTTON_A..BUTTON_MODE to bits 16..30. Key
		 * codes outside both ranges give -1 and are ignored.
		 */
		private int getIndex(int keyCode) {
			int index = -1;
			
			if (keyCode >= KeyEvent.KEYCODE_BUTTON_1 && keyCode <= KeyEvent.KEYCODE_BUTTON_16) {
				index = keyCode - KeyEvent.KEYCODE_BUTTON_1;
			} else if (keyCode >= KeyEvent.KEYCODE_BUTTON_A && keyCode <= KeyEvent.KEYCODE_BUTTON_MODE) {
				index = keyCode - KeyEvent.KEYCODE_BUTTON_A + 16;
			}
			
			return index;
		}
		
		private boolean isButtonDowned(int buttonIndex) {
			return (mButtonsState & (1 << buttonIndex)) != 0;
		}
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Other sources leave the state untouched, but every key event still returns true.
			if (InputEventHelper.isSource(event.getSource(), InputDevice.SOURCE_JOYSTICK)
					|| InputEventHelper.isSource(event.getSource(), InputDevice.SOURCE_GAMEPAD)) {
				int index = getIndex(keyCode);
				int action = event.getAction();
				
				if (index >= 0) {
					// The bit is cleared and then set again only for ACTION_DOWN. Example: with
					// nothing else held, BUTTON_A down sends 0x10000 and its ACTION_UP sends 0.
					if (isButtonDowned(index)) {
						mButtonsState -= (1 << index);
					}
					mButtonsState |= ((action == KeyEvent.ACTION_DOWN) ? 1 : 0) << index;
					JNILib.nativeSendJoystickEvent(EVENT_TYPE_BUTTON, mButtonsState, 0);
				}	
			}
			
			return true;
		}
	}
}
