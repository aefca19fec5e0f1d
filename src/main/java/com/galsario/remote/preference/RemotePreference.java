/*
 * Hosts the settings screen as a PreferenceActivity. Its headers come from one of two XML files,
 * depending on whether Common.isEnableInternetDiscovery() is true, and they may open only
 * SettingsFragment or InternetDiscoveryFragment. SettingsFragment binds four checkboxes to boolean
 * keys in the default preferences and writes each change at once. Turning the tracking box on or
 * off also passes the new state to FlurryAgentWrapper and TrackingAgent. The launching intent's
 * "bHasDvmtest" extra is copied into a public static flag.
 */
package com.galsario.remote.preference;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galsario.remote.flurry.FlurryAgentWrapper;
import com.galsario.remote.pad.thd.R;
import com.galsario.remote.tracking.TrackingAgent;
import com.galsario.remote.utils.Common;

import java.util.List;

public class RemotePreference extends PreferenceActivity {
	/**
	 * The flag is static, so it holds the value from the most recent launch of this activity.
	 */
	public static boolean bHasDvmtest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The launching intent must carry an extras Bundle, since getExtras() is used without a
        // null check; if the key is absent, getBoolean gives false.
        bHasDvmtest = intent.getExtras().getBoolean("bHasDvmtest");
        
        getActionBar().setTitle(getString(R.string.menu_settings));
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
    	// The internet-discovery header, which opens InternetDiscoveryFragment, is listed only
    	// when this returns true; otherwise a header file without it is used.
    	if ( Common.isEnableInternetDiscovery() )
    		loadHeadersFromResource(R.xml.preference_headers, target);
    	else
    		loadHeadersFromResource(R.xml.preference_headers_nocrossfirewall, target);
    	
    }

    // The framework opens only the fragments that this accepts.
    @Override
    protected boolean isValidFragment(String fragmentName) {
    	return SettingsFragment.class.getName().equals(fragmentName)
    			|| InternetDiscoveryFragment.class.getName().equals(fragmentName);
    }
    
    @Override
	public void onStart() {
		super.onStart();

		// Up is enabled here, and onOptionsItemSelected finishes the activity when
		// android.R.id.home is pressed.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		FlurryAgentWrapper.onStartSession(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
				
		FlurryAgentWrapper.onEndSession(this);
	}
 
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean hasHandled = false;
		switch (item.getItemId()) {
	        case android.R.id.home:
	            // This is called when the Home (Up) button is pressed
	            // in the Action Bar.
	            finish();
	            hasHandled=true;
	            break;
		}
		
        return hasHandled;
    }
 
    
    public static class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener{
    	private SharedPreferences mSettings=null;

    	
    	private CheckBox mHint=null, mAutoLock=null, mTracking=null, mCompatibleMode=null;
    	
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
             
            findView();
            
            initView();
        }
        
    	@Override
    	public View onCreateView(LayoutInflater inflater, ViewGroup container,
    			Bundle savedInstanceState) {
    		return inflater.inflate(R.layout.customize_settings, container, false);
    	}
    	
        private void findView() {
        	mHint = (CheckBox)getActivity().findViewById(R.id.pref_hint);
        	mAutoLock = (CheckBox)getActivity().findViewById(R.id.pref_autolock);
        	mTracking = (CheckBox)getActivity().findViewById(R.id.pref_tracking);
        	mCompatibleMode = (CheckBox)getActivity().findViewById(R.id.pref_compatible_mode);
        }
        
        /**
         * The listeners are attached before the stored values are applied. Any box whose state
         * differs from the layout's therefore fires onCheckedChanged, which writes the same value
         * back and, for tracking, passes it to both agents again.
         */
        private void initView() {
        	mHint.setOnCheckedChangeListener(this);
        	mAutoLock.setOnCheckedChangeListener(this);        	
        	mTracking.setOnCheckedChangeListener(this);
        	mCompatibleMode.setOnCheckedChangeListener(this);
            
        	mSettings = Common.getDefaultPrefs(getActivity().getApplicationContext());

        	// Keys that were never saved fall back to hints on, auto-lock off, tracking on and
        	// compatible mode off.
        	mHint.setChecked(mSettings.getBoolean("HINTCHECK",true));
        	mAutoLock.setChecked(mSettings.getBoolean("AUTOLOCK",false));
        	mTracking.setChecked(mSettings.getBoolean("USRTRACK",true));
        	mCompatibleMode.setChecked(mSettings.getBoolean("SP_KEY_COMPATIBLE_MODE",false));
        }
        

		@Override
		public void onDestroy() {
			super.onDestroy();
		}
		
	    @Override
	    public void onCheckedChanged(CompoundButton v, boolean flag) {
	    	// Each box writes only its own key, committed at once.
	    	switch (v.getId()) {
	    	case R.id.pref_hint:
	    		mSettings.edit().putBoolean("HINTCHECK", flag).commit();    			
	    		break;
	    	case  R.id.pref_autolock:
	    		mSettings.edit().putBoolean("AUTOLOCK", flag).commit();
	    		break;
	    	case  R.id.pref_compatible_mode:
	    		mSettings.edit().putBoolean("SP_KEY_COMPATIBLE_MODE", flag).commit();
	    		break;
	    	case R.id.pref_tracking:
	    		mSettings.edit().putBoolean("USRTRACK", flag).commit();
	    		// Both tracking agents are switched along with the stored preference so that they
	    		// match the checkbox.
	    		FlurryAgentWrapper.setTrackingEnabled(getActivity().getApplicationContext(), flag);
	    		TrackingAgent.setTrackingEnabled(flag);
	    		break;
	    	}
	    }
    }
    
}
