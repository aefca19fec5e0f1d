/*
 * Shows a gamepad made from a profile: its widget views sit in a RelativeLayout container on top
 * of a background view. Calling setProfile clears the old gamepad and builds a device for each
 * widget and device entry. Only the widget devices get views in the container. It then binds the
 * background and starts everything. The mStarted flag makes start and stop run only once each
 * until the other is called. The class passes itself to every device as the IGamepadContext, so
 * devices can look each other up and reach the shared gesture detector.
 */
package com.galsario.remote.gamepad;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsario.remote.gamepad.actor.IButtonActor;
import com.galsario.remote.gamepad.profile.dao.DeviceInfo;
import com.galsario.remote.gamepad.profile.dao.ProfileInfo;
import com.galsario.remote.gamepad.profile.dao.WidgetInfo;
import com.galsario.remote.gesture.GestureDetector;
import com.galsario.remote.gesture.MultiGestureDetector;
import com.galsario.remote.hotkey.Softkeyboard;
import com.galsario.remote.pad.thd.R;

import java.util.ArrayList;
import java.util.List;

public class GamepadView implements IGamepadContext {
    private static final String TAG = "Gamepad";
    private static final boolean DEBUG = false;

	private RelativeLayout mContainer;
	private GameBackground mBackground;
	private GestureDetector mGestureDetector;

	private ProfileInfo mProfileInfo;

	/**
	 * Null until a non-null profile has been set, and null again after clear, so every loop over
	 * it checks for null first. Widget devices come before non-view devices, in profile order.
	 */
	private ArrayList<IGamepadDevice> mDevices;
    private boolean mStarted = false;
    private final IButtonActor.Factory mFactory = DefaultButtonActorFactory.getInstance();

    private int mWidgetsVisibility = View.VISIBLE;

	public GamepadView(View root) {
	    mContainer = (RelativeLayout) root.findViewById(R.id.gamepad_widget_container);
	    mBackground = new GameBackground(mContainer);
	}

	/**
	 * Clearing first stops the old devices and removes their views before new ones are built. With
	 * a null profile no devices are built, but start still runs, so the container shows only the
	 * background.
	 */
	public void setProfile(ProfileInfo pi) {
	    clear();

	    mProfileInfo = pi;
	    if (mProfileInfo != null) {
    	    initGamepadWidget();
    	    mBackground.bindProfile(mProfileInfo);
	    } else {
	        mBackground.bindProfile(null);
	    }
		
	    start();
	}

	public ProfileInfo getProfileInfo() {
	    return mProfileInfo;
	}

    /**
     * Get current widgets visibility.
     * 
     * @return current visibility.
     */
	public int getWidgetsVisibility() {
	    return mWidgetsVisibility;
	}

	/**
	 * Change the visibility of widgets. The background view won't be changed.
	 * 
	 * @param visibility See {@link android.view.View#getVisibility()} for
	 *            possible values.
	 */
	public void setWidgetsVisibility(int visibility) {
	    // With no devices, nothing changes and the stored visibility keeps its old value;
	    // initGamepadWidget later resets it to VISIBLE anyway.
	    if (mDevices != null) {
	        for (IGamepadDevice dev : mDevices) {
	            View view = dev.getDeviceView();
	            if (view != null) {
	                view.setVisibility(visibility);
	            }
	        }

	        mWidgetsVisibility = visibility;
	    }
	}

   private void initGamepadWidget() {
        final Context context = mContainer.getContext();
        // Entries from the device list are only added to mDevices and get no view in the
        // container; getDeviceView may return null for them.
        mDevices = new ArrayList<IGamepadDevice>();
        // Reset all widgets to visible
        mWidgetsVisibility = View.VISIBLE;

        for (WidgetInfo item : mProfileInfo.getWidgetList()) {
            final IGamepadDevice dev = GamepadUtil.newWidget(context, item, mFactory);
            mDevices.add(dev);
            final View view = dev.getDeviceView();
            // The widget's own layout params are passed so the position set up from its WidgetInfo
            // is kept inside the RelativeLayout.
            mContainer.addView(view, view.getLayoutParams());
            view.setVisibility(mWidgetsVisibility);
        }

        for (DeviceInfo item : mProfileInfo.getDeviceList()) {
            final IGamepadDevice dev = GamepadUtil.newDevice(context, item, mFactory);
            mDevices.add(dev);
        }

        mContainer.setVisibility(View.VISIBLE);
    }

    public void start() {
        // The flag guard means repeated calls, such as setProfile calling start after an earlier
        // start, notify each device only once.
        if (!mStarted) {
            mContainer.setVisibility(View.VISIBLE);

            if (mDevices != null) {
                for (IGamepadDevice dev : mDevices) {
                    dev.onGamepadStart(this);
                }
            }

            // Devices are started before the background, and stop reverses this order: background
            // first, then devices.
            mBackground.onGamepadStart(this);

            mStarted = true;
        }
    }

	public void stop() {
	    if (mStarted) {
            mBackground.onGamepadStop(this);

	        if (mDevices != null) {
	            for (IGamepadDevice dev : mDevices) {
	                dev.onGamepadStop(this);
	            }
	        }

            // INVISIBLE hides the container but it still takes its space in the layout.
            mContainer.setVisibility(View.INVISIBLE);

            mStarted = false;
	    }
	}

	public boolean isStart() {
	    return mStarted;
	}

	public void clear() {
	    // Stopping first lets every old device get onGamepadStop before the list is dropped.
	    // removeAllViews also removes the background view, so it is added back as the only child.
	    stop();
	    mDevices = null;
	    mContainer.removeAllViews();
	    mContainer.addView(mBackground.getDeviceView());
	}

    @Override
    public <T extends IGamepadDevice> T findDevice(Class<T> klass) {
        // Returns the first device in list order that is an instance of klass, subclasses
        // included, or null when none match or no profile is loaded.
        T device = null;
        
        if (mDevices != null) {
            for (IGamepadDevice dev : mDevices) {
                if (klass.isInstance(dev)) {
                    device = klass.cast(dev);
                    break;
                }
            }
        }

        return device;
    }

    
    @Override
    public <T extends IGamepadDevice> List<T> findDevice(Class<T> klass, List<T> list) {
        // Appends every match to the caller's list, without clearing it first, and returns that
        // same list; with no devices the list comes back unchanged.
        if (mDevices != null) {
            for (IGamepadDevice dev : mDevices) {
                if (klass.isInstance(dev)) {
                    list.add(klass.cast(dev));
                }
            }
        }

        return list;
    }    

	public void setGestureDetector(GestureDetector detector) {
	    mGestureDetector = detector;
	}
	
	@Override
	public GestureDetector getGestureDetector() {
	    return mGestureDetector;
	}
	
	public void setSoftKeyboard(Softkeyboard kbd) {
	    mBackground.setSoftKeyboard(kbd);
	}

	/**
	 * Get the view which can receive key events
	 */
	public View getKeyEventReceiver() {
	    // Key events go to the background view, which stays in the container through clear.
	    return mBackground.getDeviceView();
	}
	
	public void setOnThreeFingerTapListener(MultiGestureDetector.OnFingerTapListener listener) {
	    mBackground.setOnThreeFingerTapListener(listener);
	}
}
