/*
 * Builds a scroll-wheel overlay at the right edge of a given RelativeLayout and turns wheel
 * movement into native mouse-scroll events. The constructor nests a WheelView inside a wrapper
 * layout, adds the wrapper hidden, and routes every touch on the wrapper to the wheel. show and
 * hide fade the wrapper in and out, and the wheel's change listener passes each scroll delta to
 * JNILib.
 */
package com.galsario.remote.scrollbar;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.RelativeLayout;

import com.galsario.remote.JNILib;

public class ScrollbarPanel{
    @SuppressWarnings("unused")
    private static final String TAG = "IRISView";
    @SuppressWarnings("unused")
    private static final boolean DEBUG = false;
	
	private RelativeLayout wrapLayout;
    private WheelView mWheelView;
    private Context mContext;
    private RelativeLayout mMainView;
        
	public ScrollbarPanel(Context context, RelativeLayout mainview){
		this.mContext = context;
		this.mMainView = mainview;
		
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(getPixByDP(context, 30), getPixByDP(context, 100));
		lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		mWheelView = new WheelView(context);
		mWheelView.setInterpolator(new AnticipateOvershootInterpolator());
		mWheelView.setWidthAndHeight(30, 100);
		mWheelView.setChangingListener(wheelListener);
		
		wrapLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getPixByDP(context, 60), getPixByDP(context, 120));
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		// Requires context to be an Activity; the cast throws ClassCastException otherwise.
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay(); 
		int display_height = display.getHeight();
		// Places the wrapper three fifths of the way down the display using integer steps, e.g. a
		// 1280 px height gives 1280/5*3 = 768 px; a zero height falls back to 480 px.
		if(display_height == 0)
			lp.topMargin = 480;
		else
			lp.topMargin = display_height/5*3;
		
		mMainView.addView(wrapLayout, lp);
		wrapLayout.addView(mWheelView, lp2);
		
		wrapLayout.setVisibility(View.GONE);
		
		wrapLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Forwarding makes the whole 60 x 120 dp wrapper a touch target for the smaller 30
				// x 100 dp wheel; returning true consumes the event.
				mWheelView.dispatchTouchEvent(event);
				return true;
			}
		});
	}
	
	public boolean isShown(){
		if(wrapLayout.isShown())
			return true;
		else
			return false;
	}
	
	public void show() {
		Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
		wrapLayout.startAnimation(animation);
		wrapLayout.setVisibility(RelativeLayout.VISIBLE);
	}

	/**
	 * @return true if hidden successfully, otherwise false
	 */
	public boolean hide() {
		// Returns false without animating when the wrapper is not on screen, so callers can tell
		// whether a visible panel was actually dismissed.
		boolean succ = false;
		Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
		if (wrapLayout.isShown()) {
			wrapLayout.startAnimation(animation);
			wrapLayout.setVisibility(RelativeLayout.GONE);
			succ = true;
		}
		return succ;

	}
    
	OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
		// value is the raw pixel delta from WheelView; shifting by 16 leaves the lower 16 bits
		// zero, e.g. 3 becomes 0x00030000 and -2 becomes 0xFFFE0000.
		public void onChanged(WheelView wheel, int value) {	
			// vertical scroll amount goes in the upper 16 bits
			JNILib.nativeSendMouseEvent(11, 0, 0, value << 16 | 0);
		}
	};
	
	private int getPixByDP(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds dp times density to the nearest pixel, e.g. 30 dp at density 1.5 gives 45.5,
		// which the cast truncates to 45.
		return (int) (dp * scale + 0.5f);
	}
}
