/*
 * Shows a splash screen and, when database encryption is enabled, moves every default
 * SharedPreferences entry into the encrypted store. About 1600 ms after each start it plays a
 * scale animation. When the animation ends, it opens the gamepad first-run screen or the main
 * screen, depending on the "FIRSTRUN" flag, and finishes. onStop cancels the pending message, so
 * leaving early stops the navigation.
 */
package com.galsario.remote;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.galsario.remote.flurry.FlurryAgentWrapper;
import com.galsario.remote.pad.thd.R;
import com.galsario.remote.security.EnhancedSharedPreference;
import com.galsario.remote.utils.Common;

import java.util.Map;

public class FirstActivity extends Activity{
	private static final boolean DEBUG = false;
	@SuppressWarnings("unused")
	private static final String TAG = "IRISView";
	
	/**
	 * Delay in milliseconds between onStart and the start of the exit animation.
	 */
	private final int AnimationStopTime = 1600;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
    }
	
	public void onStart() {
        super.onStart();
        FlurryAgentWrapper.onStartSession(this);
        if (Common.isEnableDBCrypt()) {
        	sharedPreferenceUpgrade();
        }
        // Message 2 triggers the animation in mHandler. The same code is removed again in onStop.
        mHandler.sendEmptyMessageDelayed(2, AnimationStopTime);
    }
	
	/**
	 * Runs only while the old store holds entries. Because that store is cleared at the end, later
	 * starts find it empty and skip the copy.
	 */
	private void sharedPreferenceUpgrade() {
		SharedPreferences oldSettings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Map<String, ?> prefsMap = oldSettings.getAll();
        
        if (!prefsMap.isEmpty()) {
        	EnhancedSharedPreference newSettings = EnhancedSharedPreference.getInstance(getApplicationContext());
            	
            for (String key : prefsMap.keySet()) {
            	// Every value is stored as its string form, so a boolean true is kept as "true".
            	// Each key is committed on its own.
            	newSettings.edit().putString(key, prefsMap.get(key).toString()).commit();
            }
            // Cleared only after all keys have been copied.
            oldSettings.edit().clear().commit();
        }
	}

    public void onStop() {
        super.onStop();
        FlurryAgentWrapper.onEndSession(this);
        // Removing the pending message stops a splash left before 1600 ms from still opening the
        // next screen.
        mHandler.removeMessages(2);
    }
    
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) { 
            switch (msg.what) { 
                case 2:                	
                	
					Animation scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);  
					final RelativeLayout layout = (RelativeLayout)findViewById(R.id.screenLayout);    			
					layout.startAnimation(scaleAnimation);  
		
					scaleAnimation.setAnimationListener(new Animation.AnimationListener() {  
						
						public void onAnimationEnd(Animation animation) {  
							layout.setVisibility(View.GONE);
							
							// A missing "FIRSTRUN" value counts as a first run and leads to the
							// first-run gamepad screen.
							boolean firstRun = Common.getDefaultPrefs(getApplicationContext()).getBoolean("FIRSTRUN", true);
							
							if (firstRun) {
						    	Intent intent = new Intent();
						        intent.setClass(FirstActivity.this, FirstGamepadOOBEActivity.class);
						        FirstActivity.this.startActivity(intent);
						        FirstActivity.this.finish();
							} else {
						    	Intent intent = new Intent();
						        intent.setClass(FirstActivity.this, MainActivity.class);
						        FirstActivity.this.startActivity(intent);
						        FirstActivity.this.finish();
							}
						
						}  
						public void onAnimationRepeat(Animation animation) {}  
						public void onAnimationStart(Animation animation) {}  
					});  
                	
                    break; 
            } 
        } 
    }; 

    

	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
}
