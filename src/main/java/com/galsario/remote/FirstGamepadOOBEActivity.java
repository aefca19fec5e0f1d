/*
 * Walks a first-run user through a welcome page, an install page, a completion page and then a
 * licence agreement, all inside one layout whose text, picture and buttons change per page. The
 * private PageIndex enum fixes the page order between two sentinels, MIN and MAX. mCurrentPage is
 * the only state, and showPage both stores the new page and redraws it. The forward buttons step
 * through next() until the step would reach MAX; at that point, on EULA, accepting writes
 * FIRSTRUN=false to the default preferences and opens MainActivity. Decline and the back key step
 * back with previous(), but on EULA or on the first page they leave the activity.
 */
package com.galsario.remote;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.remote.flurry.FlurryAgentWrapper;
import com.galsario.remote.pad.thd.R;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.SystemInfo;

public class FirstGamepadOOBEActivity extends Activity implements
		View.OnClickListener {
	private static final boolean DEBUG = false;
	private static final String TAG = "Gamepad";

	/**
	 * The wizard starts on WELCOME. onCreate never reads savedInstanceState, so a recreated
	 * activity starts again from this page.
	 */
	private PageIndex mCurrentPage = PageIndex.WELCOME;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screens under 720 dp, as measured by SystemInfo, lose the title bar and go fullscreen.
		// requestWindowFeature must run before setContentView, or Android throws once content has
		// been added.
		if (SystemInfo.getScreenSizeInDP(this) < 720) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.gamepad_oobe);
		
		((Button)findViewById(R.id.oobe_btn_center)).setOnClickListener(this);
		((Button)findViewById(R.id.oobe_btn_left)).setOnClickListener(this);
		((Button)findViewById(R.id.oobe_btn_right)).setOnClickListener(this);
		
		// All three buttons share this listener, and showPage decides which of them are visible on
		// each page.
		showPage(mCurrentPage);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// This mirrors onBackPressed. On WELCOME previous() is MIN, and on EULA the test fails
		// directly, so both pages finish the activity. showPage makes this button visible only on
		// EULA, where it is labelled Decline.
		case R.id.oobe_btn_right:
			// Decline button.
			if( mCurrentPage != PageIndex.EULA && mCurrentPage.previous() != PageIndex.MIN) 
				showPage(mCurrentPage.previous());
			else
				finish();
	
			break;
			
		case R.id.oobe_btn_left:
        case R.id.oobe_btn_center:
		        // From CONGRATULATION, next() is EULA, so the agreement is shown. From EULA,
		        // next() is MAX, so this click counts as acceptance. The centre button serves the
		        // intro pages and the left button serves as Agree on EULA.
		        if( mCurrentPage.next() != PageIndex.MAX ) {
		        	showPage(mCurrentPage.next());
		        }
		        else { // accept eula
					//Set FIRSTRUN to false
					SharedPreferences setting = Common.getDefaultPrefs(getApplicationContext());
					// commit() writes synchronously, so the flag is stored before MainActivity
					// starts.
					setting.edit().putBoolean("FIRSTRUN", false).commit();
					Intent intent = new Intent(FirstGamepadOOBEActivity.this, MainActivity.class);
					startActivity(intent);
					// Finishing removes the wizard from the back stack, so Back in MainActivity
					// does not return here.
					finish();
		        }
			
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

        // This uses the same rule as the decline button: step back one page, but defer to the
        // default back handling on WELCOME or EULA.
        if( mCurrentPage != PageIndex.EULA && mCurrentPage.previous() != PageIndex.MIN)
            showPage(mCurrentPage.previous());
        else {
            super.onBackPressed();
        }
     }

	/**
	 * mCurrentPage is set first, so later clicks read the page now shown. Each named case sets
	 * both layouts and all three buttons, so nothing carries over from the previous page. MIN and
	 * MAX hit the default branch, which only updates mCurrentPage and leaves the views unchanged.
	 */
	private void showPage(PageIndex index) {

		mCurrentPage = index;
        LinearLayout oobeIntroLayout  = (LinearLayout)findViewById(R.id.oobe_intro_layout);
        LinearLayout oobeEulaLayout = (LinearLayout)findViewById(R.id.oobe_eula_layout);

		TextView titleText = (TextView) findViewById(R.id.oobe_title);
		TextView descText = (TextView) findViewById(R.id.oobe_desc);
		
		ImageView picture = (ImageView) findViewById(R.id.oobe_pic);


        final Button btn_center = (Button)findViewById(R.id.oobe_btn_center);
        final Button btn_right = (Button)findViewById(R.id.oobe_btn_right);
        final Button btn_left = (Button)findViewById(R.id.oobe_btn_left);

		switch (index) {
			case WELCOME:
				oobeIntroLayout.setVisibility(LinearLayout.VISIBLE);
				oobeEulaLayout.setVisibility(LinearLayout.GONE);

				picture.setImageResource(R.drawable.oobe_welcome);
				picture.setVisibility(ImageView.VISIBLE);
				titleText.setText(R.string.oobe_welcome_title);
				descText.setText(R.string.oobe_welcome_desc);
				descText.setVisibility(TextView.VISIBLE);

                btn_center.setVisibility(View.VISIBLE);
                btn_center.setText(R.string.oobe_welcome_button);
                btn_left.setVisibility(View.GONE);
                btn_right.setVisibility(View.GONE);
				break;

			case INSTALL:
                oobeIntroLayout.setVisibility(LinearLayout.VISIBLE);
                oobeEulaLayout.setVisibility(LinearLayout.GONE);

				picture.setImageResource(R.drawable.oobe_install);
				picture.setVisibility(ImageView.VISIBLE);
				titleText.setText(R.string.oobe_install_title);
				descText.setText(R.string.oobe_install_desc);
				descText.setVisibility(TextView.VISIBLE);

                btn_center.setVisibility(Button.VISIBLE);
                btn_center.setText(R.string.oobe_install_button);
                btn_right.setVisibility(View.GONE);
                btn_left.setVisibility(View.GONE);

				break;

			case CONGRATULATION:
                oobeIntroLayout.setVisibility(LinearLayout.VISIBLE);
                oobeEulaLayout.setVisibility(LinearLayout.GONE);

				picture.setImageResource(R.drawable.oobe_complete);
				picture.setVisibility(ImageView.VISIBLE);
				titleText.setText(R.string.oobe_complete_title);
				// INVISIBLE hides the description but keeps its space in the layout, unlike GONE.
				descText.setVisibility(TextView.INVISIBLE);
				btn_center.setVisibility( View.VISIBLE );
				btn_center.setText(R.string.oobe_complete_button);

                btn_left.setVisibility(View.GONE);
                btn_right.setVisibility(View.GONE);

				break;

			case EULA:
                oobeIntroLayout.setVisibility(LinearLayout.GONE);
                oobeEulaLayout.setVisibility(LinearLayout.VISIBLE);

                btn_center.setVisibility(View.GONE);

                btn_left.setText(R.string.Agree_button);
                btn_left.setVisibility(View.VISIBLE);
				btn_right.setText(R.string.Decline_button);
                btn_right.setVisibility(View.VISIBLE);

                WebView webEula = (WebView) findViewById(R.id.oobe_eula_webview);
                // The EULA asset is loaded with JavaScript enabled. Once the page has loaded, a
                // script sets colorflag in it.
                webEula.getSettings().setJavaScriptEnabled(true);
                // A javascript: URL loaded after onPageFinished runs in the context of the page
                // that just loaded, so colorflag is changed only after the asset has finished
                // loading.
                webEula.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        view.loadUrl("javascript:colorflag=false;");
                    }
                });
                // The WebView is set up again and the asset reloaded every time the EULA page is
                // shown.
                webEula.loadUrl("file:///android_asset/V11_EULA_110503.html");
				break;

			default:
				break;
			}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The declaration order is the page order. MIN and MAX are never displayed. They only bound
	 * next() and previous(), which return the sentinel itself rather than indexing outside
	 * values(). For example, CONGRATULATION (ordinal 3).next() is values()[4], which is EULA.
	 */
	private enum PageIndex {
		MIN, WELCOME, INSTALL, CONGRATULATION, EULA, MAX;

		public PageIndex next() {
			return equals(MAX) ? MAX : values()[ordinal() + 1];
		}

		public PageIndex previous() {
			return equals(MIN) ? MIN : values()[ordinal() - 1];
		}
	}
}
