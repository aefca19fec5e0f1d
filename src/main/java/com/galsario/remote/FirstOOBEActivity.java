/*
 * Runs the same first-run wizard with a plain integer index: 0 welcome, 1 install, 2 complete, 3
 * licence agreement. A single oobe_btn advances the index up to 3, and Back lowers it only from
 * pages 1 and 2. Page 3 hides the intro layout and inflates a ViewStub whose agree and decline
 * buttons only get this listener at that point. Agree writes FIRSTRUN=false to the default
 * preferences and opens MainActivity; decline just finishes.
 */
package com.galsario.remote;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsario.remote.flurry.FlurryAgentWrapper;
import com.galsario.remote.pad.thd.R;
import com.galsario.remote.utils.Common;

public class FirstOOBEActivity extends Activity implements View.OnClickListener {
	private static final boolean DEBUG = false;
	private static final String TAG = "IRISView";

	/**
	 * This holds the current page, 0 to 3. onClick and onBackPressed change it with pre-increment
	 * and pre-decrement, so showPage always receives the new value.
	 */
	private int mPageIndex = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.padoobe);

		Button btn = (Button)findViewById(R.id.oobe_btn);
		btn.setOnClickListener(this);

		showPage(mPageIndex);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// agreebtn and declinebtn live in the EULA stub's layout, so these cases fire only after
		// showPage(3) has attached the listener.
		case R.id.agreebtn:
			//Set FIRSTRUN to false
			SharedPreferences setting = Common.getDefaultPrefs(getApplicationContext());
			setting.edit().putBoolean("FIRSTRUN", false).commit();
			Intent intent = new Intent(FirstOOBEActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.declinebtn:
			finish();
			break;
		case R.id.oobe_btn:
			// For example, from 2 the index becomes 3 and the EULA appears. At 3, further clicks
			// are ignored.
			if (mPageIndex < 3)
				showPage(++mPageIndex);
			break;
		}
	}

	// Tracking page view in Flurry.
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgentWrapper.onStartSession(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgentWrapper.onEndSession(this);
	}
	
	@Override
	public void onBackPressed() {
		
		// Back steps back from pages 1 and 2 only. On page 0 or on the EULA (3), it leaves through
		// the default handling.
		if (mPageIndex > 0 && mPageIndex < 3)
			showPage(--mPageIndex);
		else
			super.onBackPressed();
	 }

	/**
	 * Any index outside 0 to 3 matches no case and changes nothing.
	 */
	private void showPage(int index) {
		TextView titleText = (TextView) findViewById(R.id.oobe_title);
		ImageView picture = (ImageView) findViewById(R.id.oobe_pic);
		TextView descText = (TextView) findViewById(R.id.oobe_desc);
		Button btn = (Button) findViewById(R.id.oobe_btn);
		RelativeLayout rLayout = (RelativeLayout)findViewById(R.id.oobe_layout);
		TextView descText1 = (TextView) findViewById(R.id.oobe_desc1);
		TextView descText2 = (TextView) findViewById(R.id.oobe_desc2);

		ViewStub eulaStub = (ViewStub) findViewById(R.id.eulastub);

		switch(index) {
		case 0:
			rLayout.setVisibility(RelativeLayout.VISIBLE);
			eulaStub.setVisibility(ViewStub.GONE);

			picture.setImageResource(R.drawable.oobe_welcome);
			picture.setVisibility(ImageView.VISIBLE);
			titleText.setText(R.string.oobe_welcome_title);
			descText.setText(R.string.oobe_welcome_desc);
			descText.setVisibility(TextView.VISIBLE);
			btn.setText(R.string.oobe_welcome_button);
			descText1.setVisibility(TextView.GONE);
			descText2.setVisibility(TextView.GONE);
			break;

		case 1:
			rLayout.setVisibility(RelativeLayout.VISIBLE);
			eulaStub.setVisibility(ViewStub.GONE);
			picture.setImageResource(R.drawable.oobe_install);
			picture.setVisibility(ImageView.VISIBLE);
			titleText.setText(R.string.oobe_install_title);
			descText.setText(R.string.oobe_install_desc);
			descText.setVisibility(TextView.VISIBLE);
			btn.setText(R.string.oobe_install_button);
			descText1.setVisibility(TextView.VISIBLE);
			descText2.setVisibility(TextView.VISIBLE);
			
			break;

		case 2:
			rLayout.setVisibility(RelativeLayout.VISIBLE);
			eulaStub.setVisibility(ViewStub.GONE);
			picture.setImageResource(R.drawable.oobe_complete);
			picture.setVisibility(ImageView.VISIBLE);
			titleText.setText(R.string.oobe_complete_title);
			// INVISIBLE keeps the description's space in the layout, unlike GONE.
			descText.setVisibility(TextView.INVISIBLE);
			btn.setText(R.string.oobe_complete_button);
			descText1.setVisibility(TextView.GONE);
			descText2.setVisibility(TextView.GONE);
			
			break;

		case 3:
			rLayout.setVisibility(RelativeLayout.GONE);
			// Making a ViewStub visible inflates its layout, which is why the agree and decline
			// buttons and the WebView are looked up only after this call.
			eulaStub.setVisibility(ViewStub.VISIBLE);
			final Button agreebtn = (Button)findViewById(R.id.agreebtn);
			agreebtn.setOnClickListener(this);
			final Button declinebtn = (Button)findViewById(R.id.declinebtn);
			declinebtn.setOnClickListener(this);
			
			WebView wv = (WebView) findViewById(R.id.eula);
			// setInitialScale(100) opens the page at 100 percent zoom.
			wv.setInitialScale(100);
			wv.getSettings().setJavaScriptEnabled(true);
			// Once the page has loaded, a script sets colorflag in it.
			wv.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// This runs after the page has loaded, so the script acts on the EULA page
					// itself.
					view.loadUrl("javascript:colorflag=false;");
				}
			});
			wv.loadUrl("file:///android_asset/V11_EULA_110503.html");
			
			break;
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
}
