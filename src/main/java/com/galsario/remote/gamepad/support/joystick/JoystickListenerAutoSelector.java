package com.galsario.remote.gamepad.support.joystick;

import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.session.support.KeySupportWrapper;
import com.galsario.remote.session.support.MotionSupportWrapper;

import java.util.List;

/**
 * A JoystickListenerAutoSelector adds a wrapper on each implementation of
 * JoystickListener, and chooses the suitable listener to handle the actual event. 
 */
public class JoystickListenerAutoSelector extends JoystickListener
{
	private static final boolean	DEBUG			= false;
	private static final String 	TAG				= "IRISView";
	
	/**
	 * Holds the listener chosen for each Android device id. A null entry marks a device that could
	 * not be examined, and it is not tried again.
	 */
	private final SparseArray<JoystickListener> mJoystickListeners = new SparseArray<JoystickListener>();
	/**
	 * The key listener of each device id, kept so that its button bitmask lasts across events.
	 */
	private final SparseArray<View.OnKeyListener> mKeyListeners = new SparseArray<View.OnKeyListener>();

	/**
	 * Create a OnGenericMotionListener for all JOYSTICK axies.
	 * 
	 * @return A listener that wraps your listener. Use the same instance of listener.
	 */
	@Override
	public View.OnGenericMotionListener getOnGenericMotionListener() {
		return getOnGenericMotionListener(null);
	}
	
	/**
	 * Create a OnGenericMotionListener for all JOYSTICK axies.
	 * 
	 * @param listener
	 *            The original listener that will be invoked after
	 *            {@link OnGenericMotionListener#onGenericMotion(View, MotionEvent)}.
	 * @return A listener that wraps your listener. Use the same instance of listener.
	 */
	@Override
	public View.OnGenericMotionListener getOnGenericMotionListener(View.OnGenericMotionListener listener) {
  		return new WrapperJoystickMotionListener(listener);
  	}
	
	/**
	 * Create a OnKeyListener for all JOYSTICK/GAMEPAD buttons.
	 * 
	 * @return a listener that wraps your listener. Use the same instance of listener.
	 * 
	 * @see #getOnKeyListener(android.view.View.OnKeyListener)
	 * @see #getOnGenericMotionListener(android.view.View.OnGenericMotionListener)
	 */
	@Override
	public View.OnKeyListener getOnKeyListener() {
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
	 * @see #getOnGenericMotionListener(android.view.View.OnGenericMotionListener)
	 */
	@Override
	public View.OnKeyListener getOnKeyListener(View.OnKeyListener listener) {
		return new WrapperJoystickKeyListener(listener);
	}
	
	/** Helps to decide wheter a controller should be associated with a specific JoystickListener. */
	private static class InputDeviceState {
		
		private final InputDevice mDevice;
	    private final int[]	mAxes;
	    
	    public InputDeviceState(InputDevice device) {
	    	mDevice = device;
	    	int numAxes = 0;
	    	List<InputDevice.MotionRange> ranges = device.getMotionRanges();
	    	for (InputDevice.MotionRange range : ranges) {
	    		if (0 != (range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK)) {
	    			++numAxes;
	    		}
	    	}
	    	
	    	mAxes = new int[numAxes];
	    	// re-scan to fill axes
	    	int i = 0;
	    	// This pass must use the same filter as the counting pass, or the index overruns or
	    	// leaves trailing zeros.
	    	for (InputDevice.MotionRange range : ranges) {
	    		if (0 != (range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK)) {
	    			mAxes[i++] = range.getAxis();
	    		}
	    	}
	    }
	    
	    public InputDevice getDevice() {
	    	return mDevice;
	    }
	    
	    public int getAxisCount() {
	    	return mAxes.length;
	    }
	    
	    public int getAxis(int index) {
	    	return mAxes[index];
	    }
	}
	
	private class WrapperJoystickMotionListener extends MotionSupportWrapper {

		public WrapperJoystickMotionListener(View.OnGenericMotionListener target) {
			super(target);
		}
		
		@Override
		public boolean onGenericMotion(View v, MotionEvent event) {
			boolean handle = false;
		    if (0 != (event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK)
		            && event.getAction() == MotionEvent.ACTION_MOVE) {
		    	
		    	final int deviceId	= event.getDeviceId();
		    	// A listener is chosen on the first joystick move from a device. Every device that
		    	// can be examined gets the Xbox 360 mapping.
		    	JoystickListener listener = mJoystickListeners.get(deviceId);
		    	if (null == listener) {
		    		InputDeviceState state = null;
		    		InputDevice device = event.getDevice();
		    		if (null != device) {
		    			state = new InputDeviceState(device);
		    			if (null != state) {
		    				listener = new JoystickListenerXbox360();
		    			}
		    		}
		    		mJoystickListeners.put(deviceId, listener); // make sure not to retry to create this listener
		    	}
		    	
		    	if (null != listener) {
		    		// Each call builds a new motion wrapper over the chosen listener, so its value
		    		// cache and cached device start empty for every event.
		    		handle = listener.getOnGenericMotionListener().onGenericMotion(v, event);
		    	}
		    }
			return (handle || super.onGenericMotion(v, event));
		}
	}
	
	private class WrapperJoystickKeyListener extends KeySupportWrapper {

		public WrapperJoystickKeyListener(View.OnKeyListener target) {
			super(target);
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean handle = false;
			
			// Key events are routed only for devices that have already sent a joystick move. Until
			// then they go straight to the wrapped listener.
			final int deviceId	= event.getDeviceId();
		    JoystickListener listener = mJoystickListeners.get(deviceId);
	    	if (null != listener) {
	    		View.OnKeyListener keyListener = mKeyListeners.get(deviceId);
	    		if (null == keyListener) {
	    			keyListener = listener.getOnKeyListener();
	    			mKeyListeners.put(deviceId, keyListener);
	    		}
	    		handle = keyListener.onKey(v, keyCode, event);
	    	}
			return (handle || super.onKey(v, keyCode, event));
		}
	}
}
