/*
 * Builds a bottom-anchored bar of buttons inside the session's RelativeLayout, plus a floating
 * icon and a scrollbar panel. Button clicks go either to the session Handler as messages or
 * straight to JNILib.nativeSetOption. The bar starts invisible; taps on the icon, or finger taps
 * passed in through onFingerTap, show it, and every button click hides it again and brings the
 * icon back. Scrollbar visibility is the one persisted piece of state: activate() reads it from
 * SharedPreferences, a user toggle writes it, and onSaveInstanceState and onRestoreInstanceState
 * carry it across recreation.
 */
package com.galsario.remote.session;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galsario.remote.JNILib;
import com.galsario.remote.gesture.MultiGestureDetector;
import com.galsario.remote.pad.thd.R;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.scrollbar.ScrollbarPanel;
import com.galsario.remote.utils.Common;

public class ControlPanel implements View.OnClickListener, MultiGestureDetector.OnFingerTapListener,
		View.OnTouchListener {
	@SuppressWarnings("unused")
	private static final String TAG = "IRISView"; 
	@SuppressWarnings("unused")
	private static final boolean DEBUG = false;
	
	private final Context mContext;
	private LinearLayout mControlPanel;
	private ControlPanelIcon mControlPanelIcon;
	private ScrollbarPanel mScrollbarPanel;
	private Vibrator mVibrator;
	private RelativeLayout mParentView;
	private Handler mHandler;
	private SharedPreferences mSettings;
	
	private boolean mScaleChanged = false;
	private boolean mIsActivated = false; // set by activate(), cleared by deactivate()
	
	/**
	 * The context must be an Activity, since it is cast to one to get a layout inflater. The bar
	 * is added to the parent before ControlPanelIcon adds itself and its full-size background
	 * view, so those later children draw above the bar.
	 */
	public ControlPanel(Context context, RelativeLayout parentView, Handler handler, boolean isShowSharpSmoothMode) {
		mContext = context;
        mParentView = parentView;
        mHandler = handler;
        mSettings = Common.getDefaultPrefs(context);
    	mVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        
    	// create the control panel when startup, but it's not visible
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mControlPanel = (LinearLayout)((Activity)context).getLayoutInflater().inflate(R.layout.controlpanelbar, null);
        // INVISIBLE keeps the bar measured and laid out while hidden, so showControlPanel only has
        // to flip visibility.
        mControlPanel.setVisibility(View.INVISIBLE);
        mControlPanel.setOnTouchListener(this);
        mParentView.addView(mControlPanel, lp);
        
        //create the icon which makes it easy to show and hide the control panel
        mControlPanelIcon = new ControlPanelIcon(context, parentView);
        mControlPanelIcon.setOnTouchListener(mIconOnTouchListener);
		
        ((ImageView)mControlPanel.findViewById(R.id.controlpanel_hints)).setOnClickListener(this);
        ((ImageView)mControlPanel.findViewById(R.id.controlpanel_switch)).setOnClickListener(this);
        ((ImageView)mControlPanel.findViewById(R.id.controlpanel_scale)).setOnClickListener(this);
        ((ImageView)mControlPanel.findViewById(R.id.controlpanel_scroll)).setOnClickListener(this);
        ((ImageView)mControlPanel.findViewById(R.id.controlpanel_keyboard)).setOnClickListener(this);
        ((ImageView)mControlPanel.findViewById(R.id.controlpanel_trackpad)).setOnClickListener(this);
        ((ImageView)mControlPanel.findViewById(R.id.controlpanel_game)).setOnClickListener(this);
        ((ImageView)mControlPanel.findViewById(R.id.controlpanel_close)).setOnClickListener(this);
        
        mScrollbarPanel = new ScrollbarPanel(context, parentView); 
        
        // GONE takes the scale button out of the bar's layout entirely, so the other buttons close
        // the gap.
        if( !isShowSharpSmoothMode ){
        	ImageView scalebtn = (ImageView)mControlPanel.findViewById(R.id.controlpanel_scale);
        	scalebtn.setVisibility(View.GONE);
        }
	}

	@Override
	public void onClick(View v) {
		// Every click gives a 20 ms vibration before the button's action, whichever button it is.
		mVibrator.vibrate(20);
		switch (v.getId()) {
		case R.id.controlpanel_scale:
			// Toggles sharp/smooth and asks for a new frame in that mode.
			mScaleChanged = !mScaleChanged;
			// requestIDRFrame reads mScaleChanged, so the flag must be flipped first; e.g. the
			// first tap sends option 1 with value 2 and the next tap sends it with 1.
			requestIDRFrame();
			break;
		case R.id.controlpanel_scroll:
			// Passes the opposite of the scrollbar's current visibility and saves the result,
			// unlike activate and restore, which apply a value without writing it.
			onScrollBarChanged(!mScrollbarPanel.isShown(), true);
			break;
		case R.id.controlpanel_hints:
			// show help
			mHandler.sendEmptyMessage(SessionEventHandler.SESSION_EVENT_SHOW_HINTS);
			break;
		case R.id.controlpanel_switch:
			// switch screen
			JNILib.nativeSetOption(2, 2);
			break;
		case R.id.controlpanel_keyboard:
			// show built-in keyboard
			mHandler.sendEmptyMessage(SessionEventHandler.SESSION_EVENT_TOGGLE_HOTKEY_BAR);
			break;
		case R.id.controlpanel_game:
			onTouchModeChanged(SessionEventHandler.TouchMode.GAMEPAD_MODE);
			break;
		// Close has no action of its own; like any id without a case, it only gets the vibration
		// and the hide below.
		case R.id.controlpanel_close:
			break;
		}
		// Runs after every case, so each button also dismisses the bar and restores the icon.
		hideControlPanel();
	}
	
	public boolean isShown() {
		return mControlPanel.isShown();
	}
    
	public void showControlPanel() {
		mControlPanel.setVisibility(View.VISIBLE );
		mControlPanelIcon.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Returns true only when the bar was showing and has now been hidden, so callers can tell
	 * whether a hide happened.
	 */
	public boolean hideControlPanel() {
		boolean status = false;
		if (mControlPanel.isShown()) {
			mControlPanel.setVisibility(View.INVISIBLE);
			mControlPanelIcon.setVisibility(View.VISIBLE);
			status = true;
		}
		return status;
	}
	
	public void showControlPanelIcon() {
		mControlPanelIcon.setVisibility(View.VISIBLE);
	}
	
	public void hideControlPanelIcon() {
		mControlPanelIcon.setVisibility(View.INVISIBLE);
	}
    
	/**
	 * The guard stops repeated calls from reapplying the preference. The scrollbar defaults to
	 * shown when no value was ever saved, and saveStatus is false, so nothing is written back.
	 */
	public void activate() {
		if (!mIsActivated) {
			mIsActivated = true;
			onScrollBarChanged(mSettings.getBoolean("SP_KEY_SHOW_SCROLLBAR", true), false);
		}
	}
	
	/**
	 * Hides the scrollbar without touching the saved preference, so the next activate() brings
	 * back the user's last choice.
	 */
	public void deactivate() {
		if (mIsActivated) {
			mIsActivated = false;
			mScrollbarPanel.hide();
			showControlPanelIcon();
		}
	}

	/**
	 * These key strings must match the ones read in onRestoreInstanceState.
	 */
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("mIsActived", mIsActivated);
		outState.putBoolean("mScrollbarPanelShown", mScrollbarPanel.isShown());    	
	}

	/**
	 * Sets mIsActivated directly instead of calling activate(), and reapplies the scrollbar state
	 * without writing preferences; a missing key reads as false, which hides the scrollbar.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		mIsActivated = savedInstanceState.getBoolean("mIsActived"); 
		onScrollBarChanged(savedInstanceState.getBoolean("mScrollbarPanelShown"), false);
   	}
	
	/**
	 * The Handler receives the mode's ordinal in arg1, so reordering the TouchMode constants
	 * changes what is sent.
	 */
	private void onTouchModeChanged(SessionEventHandler.TouchMode mode) {
		// switch touch mode
		Message msg = mHandler.obtainMessage(SessionEventHandler.SESSION_EVENT_SWITCH_MODE);
		msg.arg1 = mode.ordinal();
		mHandler.sendMessage(msg);
	}
	
	private void onScrollBarChanged(boolean showScrollBar, boolean saveStatus) {
				
		// The scroll button's image is updated on every call, including from activate and restore,
		// so it always matches the scrollbar.
		ImageView btn = (ImageView)mControlPanel.findViewById(R.id.controlpanel_scroll);
		if( showScrollBar ){
			mScrollbarPanel.show();
			btn.setImageResource(R.drawable.controlpanel_scroll);
		} else {
			mScrollbarPanel.hide();
			btn.setImageResource(R.drawable.controlpanel_scroll_disabled);		
		}
		
		if( saveStatus ){
			// Stores the panel's actual isShown() after the show or hide rather than the argument;
			// commit() writes synchronously on the calling thread.
			mSettings.edit().putBoolean("SP_KEY_SHOW_SCROLLBAR", mScrollbarPanel.isShown()).commit();
		}
	}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	// consume touch events so they don't reach the views below the control panel
        return true;    
    }
    
	/**
	 * Requests an IDR video frame.
	 */
    public void requestIDRFrame() {
    	// Sends value 2 while mScaleChanged is set and 1 otherwise.
    	JNILib.nativeSetOption(1, mScaleChanged? 2:1);
    }

	@Override
	public void onFingerTap(MotionEvent e) {
		if (isShown()) {
			hideControlPanel();
		} else {
			showControlPanel();
		}
	}
	
	/**
	 * Turns raw touches on the icon into gestures: a single tap shows the bar, a long press starts
	 * dragging the icon, and a double tap toggles the hotkey bar.
	 */
	private View.OnTouchListener mIconOnTouchListener = new View.OnTouchListener() {
		private GestureDetector mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
	    		showControlPanel();
				return super.onSingleTapConfirmed(e);
			}
	    	
			@Override
			public void onLongPress(MotionEvent e) {
				// The event coordinates are relative to the icon, and startDrag uses them as the
				// grab point.
				mControlPanelIcon.startDrag(e.getX(), e.getY());
				super.onLongPress(e);
			}
			
	    	@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				// onDoubleTapEvent is called for the down, the moves and the up of the second tap;
				// acting only on ACTION_UP sends one toggle per double tap.
				if (e.getAction() == MotionEvent.ACTION_UP) {
					// show built-in keyboard
					mHandler.sendEmptyMessage(SessionEventHandler.SESSION_EVENT_TOGGLE_HOTKEY_BAR);
				}
				return super.onDoubleTapEvent(e);
			}
		});
	
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true, including for ACTION_DOWN, keeps the rest of each gesture coming
			// here so the detector sees complete sequences, and keeps these touches from reaching
			// views underneath.
			mGestureDetector.onTouchEvent(event);
			return true;
		}
	};
}
