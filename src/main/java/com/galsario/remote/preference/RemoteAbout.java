/*
 * Shows an about screen whose headers come from XML and open four fragments: version info,
 * acknowledgements, help and the EULA. The package info read in onCreate goes into a static field
 * that AboutFragment later reads to build its version line. Each page other than About loads a
 * bundled HTML asset into a WebView. An analytics session runs from onStart to onStop, and the
 * action bar's Up button finishes the activity.
 */
package com.galsario.remote.preference;

import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galsario.remote.flurry.FlurryAgentWrapper;
import com.galsario.remote.pad.thd.R;
import com.galsario.remote.utils.Common;

import java.util.List;

public class RemoteAbout extends PreferenceActivity {
    private static final String	TAG =	"IRISView";
	
	
	/**
	 * The field is static so the static nested fragments can read it; it stays null if the package
	 * lookup fails.
	 */
	private static PackageInfo packageInfo = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The help links start this screen with data "help": it opens on the Help page.
		if ("help".equals(getIntent().getStringExtra("data")))
			getIntent().putExtra(EXTRA_SHOW_FRAGMENT, HelpFragment.class.getName());
		// The extra is added before super.onCreate, because PreferenceActivity reads
		// EXTRA_SHOW_FRAGMENT there to pick the fragment it opens.
		super.onCreate(savedInstanceState);
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "RemoteAbout::onCreate "+ e.getMessage());
		}

        getActionBar().setTitle(getString(R.string.menu_more));
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.preference_about_headers, target);
	}

	// The framework opens only the fragments that this accepts.
	@Override
	protected boolean isValidFragment(String fragmentName) {
		return AboutFragment.class.getName().equals(fragmentName)
				|| AcknowledgementFragment.class.getName().equals(fragmentName)
				|| HelpFragment.class.getName().equals(fragmentName)
				|| EulaFragment.class.getName().equals(fragmentName);
	}
	 
	
	@Override
	public void onStart() {
		super.onStart();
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
        boolean status=false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                finish();
                status=true;
                break;
        }
        
        return status;
    }
	
	
	public static class AboutFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.about, container, false);

			// In free mode "F" is added to the version name, so version name "2.1" is shown as
			// "2.1F" next to the version code in the format from R.string.version_info.
			String flag="";		
			if( Common.isFreeMode() )
				flag += "F";
			
			String version = String.format(getResources().getString(R.string.version_info), packageInfo.versionName+flag, packageInfo.versionCode);
			TextView versionInfo = (TextView) view.findViewById(R.id.version_info);
			versionInfo.setText(version);
			
			return view;
		}
	}

	public static class AcknowledgementFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.acknowledgement, container, false);			

			WebView v = (WebView) view.findViewById(R.id.acknowledgement);		
			v.getSettings().setDefaultFontSize(12);
			v.loadUrl("file:///android_asset/Acknowledgements.htm");
			
			return view;
		}
	}
	
	public static class HelpFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.help, container, false);			
			
			WebView v = (WebView) view.findViewById(R.id.help);
			v.getSettings().setDefaultFontSize(12);
			v.loadUrl("file:///android_asset/help.html");

			return view;
		}
	}
	
	public static class EulaFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.eula, container, false);			
			
	        WebView v = (WebView) view.findViewById(R.id.eula);			
			v.getSettings().setDefaultFontSize(12);
			// Once the page has loaded, a script sets colorflag in it.
			v.getSettings().setJavaScriptEnabled(true);
			v.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// The script runs after each page finishes loading, and it needs the
					// setJavaScriptEnabled call above.
					view.loadUrl("javascript:colorflag=true;");
				}
			});
			v.loadUrl("file:///android_asset/V11_EULA_110503.html");			

			return view;
		}
	}	
}
