package com.galsario.remote.gamepad.support.joystick;

import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.JNILib;
import com.galsario.remote.session.support.KeySupportWrapper;
import com.galsario.remote.session.support.MotionSupportWrapper;
import com.galsario.remote.utils.InputEventHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A JoystickListener helps to translate Android motion event to our JNI joystick event.
 * In addition to translation, it suppresses generic motion event, so that it avoids
 * other view handles the joystick events. All default behavior of motion event of android
 * views should be check not to consume joystick motion event.
 */
public class JoystickListener
{
	private static final boolean DEBUG = false;

	/**
	 * Flag bit OR-ed into every event type below, so each type sent to the native side carries it.
	 */
	public static final int EVENT_HIDINPUT		= 0x40000000;
	/**
	 * Buttons state as an integer (bit field). {@see #mButtonMap}.
	 * wParam is the resource id of controller.
	 */
	public static final int EVENT_TYPE_BUTTON      	= EVENT_HIDINPUT | 0x4001;
	public static final int EVENT_TYPE_AXIS_X_Y    	= EVENT_HIDINPUT | 0x4003; /* wParam is the resource id of controller */
	public static final int EVENT_TYPE_AXIS_Z      	= EVENT_HIDINPUT | 0x4004;
	public static final int EVENT_TYPE_AXIS_RX_RY  	= EVENT_HIDINPUT | 0x4005;
	public static final int EVENT_TYPE_AXIS_RZ     	= EVENT_HIDINPUT | 0x4006;
	public static final int EVENT_TYPE_AXIS_THROTTLE	= EVENT_HIDINPUT | 0x4007;
	public static final int EVENT_TYPE_AXIS_RUDDER 	= EVENT_HIDINPUT | 0x4008;
	public static final int EVENT_TYPE_AXIS_Z_RZ   	= EVENT_HIDINPUT | 0x4009;
	public static final int EVENT_TYPE_AXIS_LT_RT  	= EVENT_HIDINPUT | 0x400a;
	public static final int EVENT_TYPE_AXIS_HAT_XY	= EVENT_HIDINPUT | 0x4002;
	
	/**
	 * These are bit positions in the button bitmask, not key codes. The key listener sets bit (1
	 * << value), so values must stay below 32.
	 */
	public static final int JoystickButton1 = 0x00;
	public static final int JoystickButton2 = 0x01;
	public static final int JoystickButton3 = 0x02;
	public static final int JoystickButton4 = 0x03;
	public static final int JoystickButton5 = 0x04;
	public static final int JoystickButton6 = 0x05;
	public static final int JoystickButton7 = 0x06;
	public static final int JoystickButton8 = 0x07;
	public static final int JoystickButton9 = 0x08;
	public static final int JoystickButton10 = 0x09;
	public static final int JoystickButton11 = 0x0A;
	public static final int JoystickButton12 = 0x0B;
	public static final int JoystickButton13 = 0x0C;
	public static final int JoystickButton14 = 0x0D;
	public static final int JoystickButton15 = 0x0E;
	public static final int JoystickButton16 = 0x0F;
	

	private static final String TAG = "IRISView";

	/**
	 * Maps an Android key code to a button bit position. Gamepad key codes missing here are still
	 * consumed by the key listener but send nothing.
	 */
	private final Map<Integer, Integer> 	mButtonMap	= new HashMap<Integer, Integer>();
	
	/**
	 * Listeners that subclasses build for themselves instead of the wrapping ones below.
	 */
	protected View.OnGenericMotionListener mGenericMotionListener;
	protected View.OnKeyListener mKeyListener;

	private SparseIntArray mDeviceMap	= new SparseIntArray();
	/**
	 * Entries are sent in this order for every sample.
	 */
	private final List<AxisMapping>			mAxisMap	= new ArrayList<AxisMapping>();

	/**
	 * Create a OnGenericMotionListener for all JOYSTICK axis.
	 * 
	 * @return A listener that wraps your listener. Use the same instance of listener.
	 */
	public View.OnGenericMotionListener getOnGenericMotionListener() {
		return getOnGenericMotionListener(null);
	}
	
	/**
	 * Create a OnGenericMotionListener for all JOYSTICK axis.
	 * 
	 * @param listener
	 *            The original listener that will be invoked after
	 *            {@link View.OnGenericMotionListener#onGenericMotion(View, MotionEvent)}.
	 * @return A listener that wraps your listener. Use the same instance of listener.
	 */
	public View.OnGenericMotionListener getOnGenericMotionListener(View.OnGenericMotionListener listener) {
  		return new JoystickMotionListener(listener);
  	}
	
	/**
	 * Create a OnKeyListener for buttons of a joystick. Use default target listener
	 * (target for target listener that this listener wrapped passes nothing but false).
	 * Use setKey() APIs to set up button mapping.
	 * Use getOnGenericMotionListener() or getOnGenericMotionListener(listener) for
	 * other joystick input.
	 * 
	 * @return A listener that wraps your listener. Use the same instance of listener.
	 * 
	 * @see #getOnKeyListener(android.view.View.OnKeyListener)
	 */
	public View.OnKeyListener getOnKeyListener()
	{
		return getOnKeyListener(null);
	}
	
	/**
	 * Create a OnKeyListener for buttons of a joystick. This listener only handles the bottom
	 * key event whose source is JOYSTICK. For other sources, this listener passes the event
	 * directly to the original listener without any further process. Use setKey() APIs
	 * to set up key mapping. Use getOnGenericMotionListener() or
	 * getOnGenericMotionListener(listener) for other joystick input.
	 * 
	 * @param listener
	 *            The original listener that will be invoked after
	 *            {@link OnKeyListener#onKey(View, int, KeyEvent)}.
	 * @return A listener that wraps your listener. Use the same instance of listener.
	 * 
	 * @see #getOnKeyListener()
	 * @see #getOnGenericMotionListener()
	 * @see #getOnGenericMotionListener(android.view.View.OnGenericMotionListener)
	 */
	public View.OnKeyListener getOnKeyListener(View.OnKeyListener listener)
	{
		return new JoystickKeyListener(listener);
	}
	
	protected void setKey(int key, Integer constant) {
		mButtonMap.put(key, constant);
	}
	
	protected void addAxisMapping(AxisMapping mapping) {
		mAxisMap.add(mapping);
	}
	
	/**
	 * Maps an Android device id to the small id sent as wParam. SparseIntArray returns 0 for a
	 * missing key, so stored values carry 0xFF00 to stay nonzero. The first device stores 0xFF00
	 * and gets 0, the second stores 0xFF01 and gets 1. Entries are never removed, and after 256
	 * devices the low byte repeats.
	 */
	private int hashJoystickId(int androidDeviceId) {
		int joystickId = mDeviceMap.get(androidDeviceId);
		if (0 == joystickId) {
			//						mask			joystick id
			joystickId = 0xFF00	|	mDeviceMap.size();
			mDeviceMap.append(androidDeviceId, joystickId);
		}
		return joystickId & 0xff;
	}
	
	private boolean isJoystick(int input) {
		return	InputEventHelper.isSource(input, InputDevice.SOURCE_JOYSTICK) ||
				InputEventHelper.isSource(input, InputDevice.SOURCE_GAMEPAD);
	}

	/**
	 * Each instance keeps its own last device and value cache, so callers should reuse the
	 * instance they got.
	 */
	private class JoystickMotionListener extends MotionSupportWrapper {

		private InputDevice mLastInputDevice;
		
		// cache to remove duplicated events
		private SparseArray<Integer> mAxisCache = new SparseArray<Integer>(5);
		
		public JoystickMotionListener(View.OnGenericMotionListener target) {
			super(target);
		}
		
		/**
		 * Sends every configured axis mapping for one sample. A historyPos of -1 means the current
		 * sample.
		 */
		private void processJoystickInput(MotionEvent event, int historyPos, int joystickId) {
			int wparam = joystickId;
			for (AxisMapping mapping : mAxisMap) {
				int lparam = mapping.getValue(event, historyPos);
				sendCachedValue(mapping.getType(), lparam, wparam);
			}
		}
		
		/**
		 * Skips the native call when the value equals the last one sent for this type and device.
		 * The device's small id goes above the type's low 16 bits in the cache key.
		 */
		private void sendCachedValue(int type, int lparam, int wparam) {
			int key = type | (wparam << 16);
			Integer cachedValue = mAxisCache.get(key);
			if (null == cachedValue || lparam != cachedValue) {
				mAxisCache.put(key, lparam);
				JNILib.nativeSendJoystickEvent(type, lparam, wparam);
			}
		}
		
		@Override
		public boolean onGenericMotion(View v, MotionEvent event) {
			boolean handled = false;
			if (0 != (event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK)) {
			    // Make sure it's a motion event and not a key event.
				if (MotionEvent.ACTION_MOVE == event.getAction()) {
					
					// The device is fetched again only when the id changes. If the device is gone,
					// the event is neither handled here nor passed to the wrapped listener.
					if (null == mLastInputDevice || mLastInputDevice.getId() != event.getDeviceId()) {
						mLastInputDevice = event.getDevice();
						if (null == mLastInputDevice) {
							return false;
						}
					}

					// Uses the same id table as the key listener, so buttons and axes of one
					// device share one wParam.
					int joystickId = hashJoystickId(event.getDeviceId());
					// Process the movements starting from the earliest historical position in the batch
					final int historySize = event.getHistorySize();
					// Historical samples run oldest first. Sending them before the current sample
					// keeps axis changes in time order.
					for (int i = 0; i < historySize; i++) {
						processJoystickInput(event, i, joystickId);
					}
					// Process the current movement sample in the batch (position -1)
					processJoystickInput(event, -1, joystickId);
					handled = true;
				}
			}
			// Only joystick-class ACTION_MOVE events are consumed here; everything else reaches
			// the wrapped listener.
			return (handled ? true : super.onGenericMotion(v, event));
		}
		
	}
	
	/**
	 * Turns one sample of a motion event into the int lParam sent with this mapping's event type.
	 */
	public abstract class AxisMapping {

		private int mType;
		
		public AxisMapping(int type) {
			mType = type;
		}
		
		protected int getType() {
			return mType;
		}
		
		/**
		 * @param event	  the generic motion event being processed
		 * @param historyPos the index of the historical sample to return, or -1 to get the current sample
		 * @return the motion value at the requested position as an integer number
		 */
		public abstract int getValue(MotionEvent event, int historyPos);
		
		/**
		 * Get the centered, flat motion range data of an axis.
		 * 
		 * @param event the generic motion event containing the joystick input
		 * @param device the input device whose joystick is being moved
		 * @param axis specify the axis whose range to get
		 * @param historyPos specify the position in history to pass to 
		 *        {@link MotionEvent#getHistoricalAxisValue(int, int)}, -1 to get current 
		 * @return the motion value at the requested position as an integer number
		 */
		protected int getCenteredAxis(MotionEvent event, InputDevice device, int axis, int historyPos) {
			// Any exception, including one from a null device, is logged and yields 0.
			try {
				InputDevice.MotionRange range = device.getMotionRange(axis, event.getSource());
				
			    // An axis the device does not report for this source reads as 0.
			    if (null != range)
			    {
			        final float flat = range.getFlat();
			        
			        float value;
			        if (historyPos < 0)
			        	value = event.getAxisValue(axis);
			        else
			        	value = event.getHistoricalAxisValue(axis, historyPos);
			 
			        // Ignore axis values that are within the 'flat' region of the joystick axis center.
			        // A joystick at rest does not always report an absolute position of (0,0).
			        if (Math.abs(value) > flat) {
			        	// Scales the part beyond the dead zone to 0..0x7fff on each side. Example:
			        	// with flat 0.1 and max 1.0, a value of 0.55 gives 0.45 / 0.9 * 0x7fff =
			        	// 16383. A value of -0.55 with min -1.0 gives -16383. Values within flat
			        	// give 0.
			        	return (value >= 0) ?
			        			(int) ((value-flat) / (range.getMax()-flat)*0x7fff) :
			        			(int) ((value+flat) / (range.getMin()+flat)*-0x7fff);
			        }
			    }
			}
			catch (Exception e) {
				Log.e(TAG, "AxisMapping::getCenteredAxis", e);
			}
			return 0;
		}
	}
	
	/**
	 * A position where two axies combined as one int32 value represent a sample of the
	 * motion with the given history. For instance, x axis and y axis are combined into
	 * (X, Y). The low 16-bit is for x axis, and the high 16-bit is for y axis.
	 */
	public class AxisMappingCombined extends AxisMapping {
		
		private int mAxis1;
		private int mAxis2;
		
		public AxisMappingCombined(int type, int axis1, int axis2) {
			super(type);
			mAxis1 = axis1;
			mAxis2 = axis2;
		}
		
		@Override
		public int getValue(MotionEvent event, int historyPos) {
			InputDevice device = event.getDevice();
			int value1 = getCenteredAxis(event, device, mAxis1, historyPos);
			int value2 = getCenteredAxis(event, device, mAxis2, historyPos);
			// The first axis goes to the low 16 bits and the second to the high 16 bits, each as
			// 16-bit two's complement. Example: 16383 and -16383 give 0xC0013FFF.
			return (value2 << 16 & 0xffff0000)	|
					(value1 & 0x0000ffff);
		}
	}
	
	public class AxisMappingSingle extends AxisMapping {
		
		private int mAxis;	
		
		public AxisMappingSingle(int type, int axis) {
			super(type);
			mAxis = axis;
		}
		
		@Override
		public int getValue(MotionEvent event, int historyPos) {
			int value = getCenteredAxis(event, event.getDevice(), mAxis, historyPos);
			// The result is not sign-extended: -1 is sent as 0x0000FFFF.
			return value & 0x0000ffff;
		}
	}
	
	private class JoystickKeyListener extends KeySupportWrapper {

		/**
		 * Bitmask of pressed buttons, one bit per mapped position, kept per device by its small
		 * id.
		 */
		private SparseIntArray mButtonsState = new SparseIntArray();
		
		public JoystickKeyListener(View.OnKeyListener target) {
			super(target);
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean handle = false;
			
			// As we install this KeyListener, we must make sure we run on API 9 or later. 
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
				// Gamepad key codes from a joystick or gamepad source are consumed even when no
				// bit is mapped to them; a mapped key such as BACK is a button too.
				if (isJoystick(event.getSource()) && (KeyEvent.isGamepadButton(keyCode) || mButtonMap.containsKey(keyCode))) {
					handle = true;
					if (mButtonMap.containsKey(keyCode)) {
						int pos = mButtonMap.get(keyCode);
						int wparam = hashJoystickId(event.getDeviceId());
						int buttonsState = mButtonsState.get(wparam);
						switch (event.getAction()) {
							case KeyEvent.ACTION_DOWN:
								buttonsState |= (1 << pos);
								break;
							case KeyEvent.ACTION_UP:
								buttonsState &= ~(1 << pos);
								break;
						}
						mButtonsState.put(wparam, buttonsState);
						
						// Sends the whole bitmask on every key action, including repeats, not only
						// the changed bit.
						JNILib.nativeSendJoystickEvent(EVENT_TYPE_BUTTON, buttonsState, wparam);
					}
				}
			}
			return (handle ? true : super.onKey(v, keyCode, event));
		}

	}
}
