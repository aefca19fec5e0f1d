/*
 * Adds a full-screen media window view over an activity so that size changes of that window, such
 * as a height shrink when the soft keyboard resizes it, reach a Handler as
 * SESSION_EVENT_VISIBLE_RECT_CHANGED messages. onAttachedToWindow must run before
 * onDetachedFromWindow, which removes the view; onResume and onPause only log.
 */
package com.galsario.remote.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

public class WindowSizeObserver {

    private final String TAG = "WindowOb";
    private final boolean DEBUG = false;
    private final WindowManager.LayoutParams mLayoutParams;
    private WindowManager mWindowManager;
    private ObserverView mView;
    private final Handler mHandler;

    /**
     * Window Size observer required Handler. The handler will receive message
     * on window size changes
     */
    public WindowSizeObserver(Handler handler) {
        // Filling the parent makes the view's size follow the window's.
        mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_MEDIA,
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.OPAQUE);


        mHandler = handler;
    }


    /**
     * Adds an observer view to the activity's window
     */
    void onAttachedToWindow(Activity activity) {
        if (DEBUG)
            Log.d(TAG, "onAttachedToWindow");

        mWindowManager = activity.getWindowManager();

        // The decor view's token ties the added window to this activity's window.
        mLayoutParams.token = activity.getWindow().getDecorView().getWindowToken();

        // Adjust-resize lets the soft keyboard shrink this window, which is what triggers
        // onSizeChanged.
        mLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        mView = new ObserverView(activity);

        mWindowManager.addView(mView, mLayoutParams);
    }

    public void onResume() {
        if (DEBUG)
            Log.d(TAG, "onResume");
    }

    public void onPause() {
        if (DEBUG)
            Log.d(TAG, "onPause");
    }

    /**
     * Removes the observer view from the window
     */
    public void onDetachedFromWindow() {
        if (DEBUG)
            Log.d(TAG, "onDetachedFromWindow");
        // A failed removal, including a call before onAttachedToWindow has set mWindowManager, is
        // only logged.
        try {
            mWindowManager.removeView(mView);
        } catch (Exception e) {
            Log.e(TAG, "error removing window", e);
        }

    }


    class ObserverView extends View {

        public ObserverView(Context context) {
            super(context);

        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Only changes that keep the width are reported; example 1080x1920 to 1080x1100 sends
            // a message, while any width change sends none.
            if (w == oldw) {
                // This if guards only the next Log.d line; the Bundle and message code below runs
                // whatever DEBUG is.
                if (DEBUG)
                    Log.d(TAG, "onSizeChanged " + w + ", " + oldw + ", " + h + ", " + oldh);
                    Bundle data = new Bundle();
                    data.putInt("w", w);
                    data.putInt("oldw", oldw);
                    data.putInt("h", h);
                    data.putInt("oldh", oldh);

                    Message msgReSize = mHandler.obtainMessage(SessionEventHandler.SESSION_EVENT_VISIBLE_RECT_CHANGED);
                    msgReSize.setData(data);
                    
                    mHandler.sendMessage(msgReSize);
            }
        }
    }
}
