/*
 * Shows a multi-page help dialog whose pages are the children of a ViewFlipper, turned by
 * next/previous images or horizontal flings, with one indicator image per page. onCreate builds
 * the layout and indicators, bind reads the checkbox flag and the auto-popup preference, and
 * onShow resets to the first page and applies those flags, so bind must run before show. The
 * checkbox changes only an in-memory flag, and the preference is written only when the bottom
 * button is pressed. Page changes and shows are logged as analytics events.
 */
package com.galsario.remote.gamepad.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.galsario.remote.flurry.FlurryAgentWrapper;
import com.galsario.remote.pad.thd.R;
import com.galsario.remote.utils.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A alert dialog for showing page-flipping helps about
 * the gamepad comprehensively.
 */
public class GamepadEditorHelpDialog extends AlertDialog
	implements View.OnTouchListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, DialogInterface.OnShowListener
{
	private static final String TAG = "Gamepad";
	private static final boolean DEBUG = false;
	/**
	 * Argument key read by bind: when true, the checkbox is shown and the button reads "continue";
	 * otherwise the checkbox is hidden and the button reads "close".
	 */
	public static final String  KEY_CHKBOX_SHOW = "CHKBOX_SHOW";

	private static final String PREFS_AUTO_POPUP_HELP =
			"GAMEPAD_AUTO_POPUP_HELP";

	private final Animation mAnimFadeIn, mAnimFadeOut,
			mAnimPushLeftIn, mAnimPushLeftOut,
			mAnimPushRightIn, mAnimPushRightOut;
	private ViewFlipper mFlipper;
	private GestureDetector mGestureDetector;
	private boolean mIsAutoPopupDialog = true;
	private boolean mIsShowCheckbox = true;

	/**
	 *  A list of widgets that indicate the current page.
	 */
	private List<View> mIndicators = new ArrayList<View>();

	/**
	 *  Listening to the gesture-detector on the page.
	 */
	private final GestureDetector.OnGestureListener mOnGestureListener =
			new GestureDetector.SimpleOnGestureListener() {
		// A fling must cover more than 120 pixels horizontally to turn a page; velocity is
		// ignored.
		private static final int SWIPE_MIN_DISTANCE = 120;

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown lets the detector keep receiving the rest of the gesture,
			// which it needs in order to report a fling.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// A fling from x 400 to x 250 gives a difference of 150, which is above 120, so the
			// next page is shown.
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
				// right to left swipe
				switchNextPage();

			} else if (e1.getX() - e2.getX() < -SWIPE_MIN_DISTANCE) {
				// left to right swipe
				switchPreviousPage();
			}
			return true;
		}
	};


	public GamepadEditorHelpDialog(Context context) {
		super(context);

		// Animations are loaded once here and reused for every page turn.
		mAnimFadeIn =
			AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		mAnimFadeOut =
			AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		mAnimPushLeftIn =
			AnimationUtils.loadAnimation(context, R.anim.push_left_in);
		mAnimPushLeftOut =
			AnimationUtils.loadAnimation(context, R.anim.push_left_out);
		mAnimPushRightIn =
			AnimationUtils.loadAnimation(context, R.anim.push_right_in);
		mAnimPushRightOut =
			AnimationUtils.loadAnimation(context, R.anim.push_right_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The view is set before super.onCreate because AlertDialog builds its content from the
		// set view during that call.
		View view = getLayoutInflater().inflate(
				R.layout.gamepad_editor_help_dialog, null);
		this.setView(view);
		setOnShowListener(this);

		mGestureDetector = new GestureDetector(
				getContext(), mOnGestureListener);
		mFlipper = (ViewFlipper)view.findViewById(
				R.id.gamepad_help_flipper);

		// Construct the indicator layout.
		LinearLayout indLayout = (LinearLayout)view.findViewById(
				R.id.gamepad_help_indicator);
		LinearLayout.LayoutParams indParams =
				new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
		// Margins are in raw pixels, 2 on each side of each indicator.
		indParams.leftMargin = 2;
		indParams.rightMargin = 2;

		// One indicator per flipper child keeps indicator index equal to page index, which
		// switchIndicator relies on.
		for(int i=0; i<mFlipper.getChildCount(); ++i) {
			ImageView image = new ImageView(getContext());
			image.setImageResource(R.drawable.indicator_selector);
			indLayout.addView(image, indParams);
			mIndicators.add(image);
		}

		((ImageView)view.findViewById(
				R.id.gamepad_help_next)).setOnClickListener(this);
		((ImageView)view.findViewById(
				R.id.gamepad_help_previous)).setOnClickListener(this);
		((Button)view.findViewById(
				R.id.gamepad_help_button)).setOnClickListener(this);
		((CheckBox)view.findViewById(
				R.id.gamepad_help_checkbox)).setOnCheckedChangeListener(this);
		// Touches on the root view go to the gesture detector, so swipes anywhere in the layout
		// can turn pages.
		view.setOnTouchListener(this);

		super.onCreate(savedInstanceState);
	}

	public void bind(Bundle args) {
		// getBoolean yields false when the key is absent, which hides the checkbox.
		mIsShowCheckbox = args.getBoolean(KEY_CHKBOX_SHOW);

		final SharedPreferences prefs =
				Common.getDefaultPrefs(getContext());
		// Defaults to true when the preference has never been saved.
		mIsAutoPopupDialog = prefs.getBoolean(PREFS_AUTO_POPUP_HELP, true);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// These keys must match those written in onSaveInstanceState.
		mIsAutoPopupDialog = savedInstanceState.getBoolean("mIsAutoPopupDialog");
		mIsShowCheckbox = savedInstanceState.getBoolean("mIsShowCheckbox");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle bundle = super.onSaveInstanceState();
		bundle.putBoolean("mIsAutoPopupDialog", mIsAutoPopupDialog);
		bundle.putBoolean("mIsShowCheckbox", mIsShowCheckbox);
		return bundle;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// Each show starts again at page 0, whatever page was left before.
		mFlipper.setDisplayedChild(0);
		switchIndicator(mFlipper.getDisplayedChild()); // first time show

		CheckBox chkbox = (CheckBox)findViewById(R.id.gamepad_help_checkbox);
		chkbox.setVisibility(mIsShowCheckbox ? View.VISIBLE : View.GONE);
		// The listener is already attached, so if this changes the state, onCheckedChanged writes
		// the same value back to the flag.
		chkbox.setChecked(mIsAutoPopupDialog);

		final Button contBtn = (Button)findViewById(R.id.gamepad_help_button);
		contBtn.setText(mIsShowCheckbox ? R.string.continue_button : R.string.close_button);


		HashMap<String, String> map = new HashMap<String, String>();
		map.put("SHOW_TYPE", mIsShowCheckbox ? "TYPE_FIRST_HINT" : "TYPE_HELP");
		FlurryAgentWrapper.logEvent("GAMEPAD_HELP_DLG", map);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		mIsAutoPopupDialog = isChecked;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.gamepad_help_previous:
			switchPreviousPage();
			break;
		case R.id.gamepad_help_next:
			switchNextPage();
			break;
		case R.id.gamepad_help_button:
			// The preference is written only here, so closing the dialog another way leaves the
			// saved value as it was.
			final SharedPreferences prefs =
					Common.getDefaultPrefs(getContext());
			prefs.edit().putBoolean(
					PREFS_AUTO_POPUP_HELP,
					mIsAutoPopupDialog).commit();
			dismiss();
			break;
		}
	}

	private void switchNextPage() {
		// The bounds check stops at the last page, because ViewFlipper.showNext would otherwise
		// wrap around to the first.
		if(mFlipper.getDisplayedChild() != mFlipper.getChildCount()-1) {
			mFlipper.setInAnimation(mAnimPushLeftIn);
			mFlipper.setOutAnimation(mAnimPushLeftOut);
			mFlipper.showNext();
			switchIndicator(mFlipper.getDisplayedChild());
		}
	}

	private void switchPreviousPage() {
		if(mFlipper.getDisplayedChild() != 0)
		{
			mFlipper.setInAnimation(mAnimPushRightIn);
			mFlipper.setOutAnimation(mAnimPushRightOut);
			mFlipper.showPrevious();
			switchIndicator(mFlipper.getDisplayedChild());
		}
	}

	private void switchIndicator(int newValue) {
		for(View v : mIndicators) {
			v.setActivated(false);
		}
		// newValue must be a valid page index, or get throws.
		mIndicators.get(newValue).setActivated(true);

		ImageView prev = (ImageView)findViewById(R.id.gamepad_help_previous);
		ImageView next = (ImageView)findViewById(R.id.gamepad_help_next);

		// isShown keeps the fade-in from replaying when the arrow is already visible. With a
		// single page, both arrows end up hidden.
		if(newValue == 0) {
			prev.startAnimation(mAnimFadeOut);
			prev.setVisibility(View.INVISIBLE);
		} else if(!prev.isShown()) {
			prev.startAnimation(mAnimFadeIn);
			prev.setVisibility(View.VISIBLE);
		}

		if(newValue == mIndicators.size()-1) {
			next.startAnimation(mAnimFadeOut);
			next.setVisibility(View.INVISIBLE);
		} else if(!next.isShown()) {
			next.startAnimation(mAnimFadeIn);
			next.setVisibility(View.VISIBLE);
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("SHOW_PAGE", String.valueOf(newValue));
		FlurryAgentWrapper.logEvent("GAMEPAD_HELP_DLG", map);
	}

	/**
	 * Static, so callers can decide whether to pop the dialog up without creating it; the default
	 * of true means it appears until the user saves false.
	 */
	public static boolean isNeedAutoPopupDlg(Context cx) {
		final SharedPreferences prefs = Common.getDefaultPrefs(cx);
		return prefs.getBoolean(PREFS_AUTO_POPUP_HELP, true);
	}
}
