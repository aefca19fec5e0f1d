/*
 * Shows a paged help dialog built on a ViewFlipper. The user moves between pages with arrow images
 * or horizontal flings, and one button stores the checkbox state and closes the dialog. onCreate
 * adds one indicator dot per flipper child. bind should run before show to load the checkbox
 * visibility and the stored "HINTCHECK" preference. onShow returns to page 0 each time. Every page
 * change goes through onSwitchPage, which sets the title and text and then calls switchIndicator
 * to update the dots and arrows and log the page. The static isNeedAutoPopupDlg reads the same
 * "HINTCHECK" preference.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galsario.remote.flurry.FlurryAgentWrapper;
import com.galsario.remote.pad.thd.R;
import com.galsario.remote.utils.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SessionWelcomeDialog extends AlertDialog implements View.OnTouchListener, 
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, DialogInterface.OnShowListener {

    private static final boolean DEBUG = false;

    private static final String TAG = "IRISView";
    /**
     * Mirrors the checkbox, but it is written to HINTCHECK only when the main button is pressed;
     * closing the dialog any other way leaves the stored value unchanged.
     */
    private boolean mIsAutoPopupDialog = true;
    /**
     * When false, the checkbox is hidden, the button reads "close" instead of "continue", and the
     * logged show type becomes TYPE_HELP.
     */
    private boolean mIsShowCheckbox = true;

    private GestureDetector mGestureDetector;
    private ViewFlipper mFlipper;
    
    /**
     * These are loaded once in the constructor and reused for every arrow fade and page slide.
     */
    private final Animation mAnimFadeIn, mAnimFadeOut;
    private final Animation mAnimPushLeftIn, mAnimPushLeftOut;
    private final Animation mAnimPushRightIn, mAnimPushRightOut;
    
    public static final String KEY_CHKBOX_SHOW = "CHKBOX_SHOW";
    
    /**
     * Holds one indicator view per flipper page, in page order; switchIndicator indexes it by the
     * displayed child.
     */
    private List<View> mIndicators = new ArrayList<View>();

    public SessionWelcomeDialog(Context context) {
        super(context);
        
        mAnimFadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        mAnimFadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        
        mAnimPushLeftIn = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
        mAnimPushLeftOut = AnimationUtils.loadAnimation(context, R.anim.push_left_out);

        mAnimPushRightIn = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
        mAnimPushRightOut = AnimationUtils.loadAnimation(context, R.anim.push_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final View layout = getLayoutInflater().inflate(R.layout.session_welcome, null);
        // Touches that reach the root layout are passed to mGestureDetector, which turns flings
        // into page changes.
        layout.setOnTouchListener(this);
        setView(layout);
        
        setOnShowListener(this);

        mGestureDetector = new GestureDetector(getContext(), mOnGestureListener);

        mFlipper = (ViewFlipper)layout.findViewById(R.id.session_welcome_flipper);
        
        final LinearLayout indicatorLayout = (LinearLayout)layout.findViewById(R.id.session_welcome_indicator);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Layout margins are in pixels, so adjacent dots sit 4 px apart.
        params.leftMargin = 2;
        params.rightMargin = 2;
        
        // The dot count follows the inflated flipper's child count; three pages give three dots.
        for (int i = 0; i < mFlipper.getChildCount(); i++) {
            ImageView v = new ImageView(getContext());
            v.setImageResource(R.drawable.indicator_selector);
            indicatorLayout.addView(v, params);
            mIndicators.add(v);
        }

        ((ImageView)layout.findViewById(R.id.session_welcome_next)).setOnClickListener(this);
        ((ImageView)layout.findViewById(R.id.session_welcome_previous)).setOnClickListener(this);
        ((Button)layout.findViewById(R.id.session_welcome_button)).setOnClickListener(this);
        ((CheckBox)layout.findViewById(R.id.session_welcome_checkbox)).setOnCheckedChangeListener(this);
        super.onCreate(savedInstanceState);
    }

    public void bind(Bundle args) {
        // A missing KEY_CHKBOX_SHOW reads as false, which hides the checkbox unless the caller
        // sets the key.
        mIsShowCheckbox = args.getBoolean(KEY_CHKBOX_SHOW);
        mIsAutoPopupDialog = Common.getDefaultPrefs(getContext()).getBoolean("HINTCHECK", true);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Both flags come back from the saved state, so the checkbox and button text survive
        // recreation without calling bind again.
        mIsAutoPopupDialog = savedInstanceState.getBoolean("mIsAutoPopupDialog");
        mIsShowCheckbox = savedInstanceState.getBoolean("mIsShowCheckbox");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Bundle onSaveInstanceState() {
        final Bundle outState = super.onSaveInstanceState();
        outState.putBoolean("mIsAutoPopupDialog", mIsAutoPopupDialog);
        outState.putBoolean("mIsShowCheckbox", mIsShowCheckbox);
        return outState;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // reset status
        mFlipper.setDisplayedChild(0);
        // Every show starts at page 0 with its title, indicator and arrows matching.
        onSwitchPage();
        
        // Visibility and checked state come from the fields, so bind must run first for the stored
        // preference to appear. setChecked fires onCheckedChanged if the state changes, which
        // writes the same value back into the field.
        final CheckBox chkBox = (CheckBox) findViewById(R.id.session_welcome_checkbox);
        chkBox.setVisibility(mIsShowCheckbox ? View.VISIBLE : View.GONE);
        chkBox.setChecked(mIsAutoPopupDialog);
        
        final Button btnContinue = (Button)findViewById(R.id.session_welcome_button);
        btnContinue.setText(mIsShowCheckbox ? R.string.continue_button : R.string.close_button);
        
        final HashMap<String, String> parameters = new HashMap<String, String>();
        // The show type is TYPE_FIRST_HINT when the checkbox is visible and TYPE_HELP otherwise.
        parameters.put("SHOW_TYPE", mIsShowCheckbox ? "TYPE_FIRST_HINT" : "TYPE_HELP");
        FlurryAgentWrapper.logEvent("SESSION_HELP_DLG", parameters);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.session_welcome_previous:
            switchPreviousPage();
            break;
        case R.id.session_welcome_next:
            switchNextPage();
            break;
        case R.id.session_welcome_button:
            // commit writes synchronously and stores the checkbox state at the time of the click.
            // For example, an unchecked box stores false, after which isNeedAutoPopupDlg returns
            // false.
            Common.getDefaultPrefs(getContext()).edit().putBoolean("HINTCHECK", mIsAutoPopupDialog).commit();
            dismiss();
            break;
        }
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mIsAutoPopupDialog = isChecked;
    }

    private void switchNextPage() {
        // Nothing happens on the last page, so showNext never wraps back to page 0.
        if (mFlipper.getDisplayedChild() != (mFlipper.getChildCount() - 1)) {
            // Animations are set before every move because next and previous slide in opposite
            // directions.
            mFlipper.setInAnimation(mAnimPushLeftIn);
            mFlipper.setOutAnimation(mAnimPushLeftOut);
            mFlipper.showNext();
            onSwitchPage();
        }
    }

    private void switchPreviousPage() {
        // Nothing happens on page 0, so showPrevious never wraps to the last page.
        if (mFlipper.getDisplayedChild() != 0) {
            mFlipper.setInAnimation(mAnimPushRightIn);
            mFlipper.setOutAnimation(mAnimPushRightOut);
            mFlipper.showPrevious();
            onSwitchPage();
        }
    }

    private void switchIndicator(int page) {
        // Clearing every dot and then activating one leaves exactly one dot active.
        for (View item : mIndicators) {
            item.setActivated(false);
        }
        // Throws IndexOutOfBoundsException if page is not a valid page index.
        mIndicators.get(page).setActivated(true);
        
        final ImageView arrowLeft = (ImageView)findViewById(R.id.session_welcome_previous);
        final ImageView arrowRight = (ImageView)findViewById(R.id.session_welcome_next);
        // On page 0 the left arrow fades out. On other pages it fades in only if not already
        // shown, so moving between middle pages does not replay the animation.
        if (page == 0) {
            arrowLeft.startAnimation(mAnimFadeOut);
            arrowLeft.setVisibility(View.INVISIBLE);
        } else if (!arrowLeft.isShown()){
            arrowLeft.startAnimation(mAnimFadeIn);
            arrowLeft.setVisibility(View.VISIBLE);
        }
        
        // The last page is mIndicators.size() - 1; with three pages, page 2 hides the right arrow.
        // With a single page, both arrows hide.
        if (page == mIndicators.size() - 1) {
            arrowRight.startAnimation(mAnimFadeOut);
            arrowRight.setVisibility(View.INVISIBLE);
        } else if (!arrowRight.isShown()) {
            arrowRight.startAnimation(mAnimFadeIn);
            arrowRight.setVisibility(View.VISIBLE);
        }
        
        // Every page change, including the reset in onShow, logs one SHOW_PAGE event under the
        // same event name as the show event.
        final HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("SHOW_PAGE", String.valueOf(page));
        FlurryAgentWrapper.logEvent("SESSION_HELP_DLG", parameters);
    }
    
    private void onSwitchPage() {
        final TextView title = (TextView)findViewById(R.id.session_welcome_title);
        final TextView content = (TextView)findViewById(R.id.session_welcome_content);
        
        // Only page 0 shows the content text. Indexes above 2 keep whatever title and content were
        // last set.
        switch (mFlipper.getDisplayedChild()) {
        case 0:
            title.setText(R.string.session_welcome_toggle_title);
            content.setText(R.string.session_welcome_toggle_content);
            content.setVisibility(View.VISIBLE);
            break;
        case 1:
            title.setText(R.string.session_welcome_gesture_title);
            content.setVisibility(View.INVISIBLE);
            break;
        case 2:
            title.setText(R.string.session_welcome_controlbar_title);
            content.setVisibility(View.INVISIBLE);
            break;
        }

        switchIndicator(mFlipper.getDisplayedChild());
    }

    /**
     * Defaults to true when nothing is stored, so the dialog pops up automatically until its
     * button is pressed with the box unchecked.
     */
    public static boolean isNeedAutoPopupDlg(Context context) {
        return Common.getDefaultPrefs(context).getBoolean("HINTCHECK", true);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result decides whether the touch is consumed. onDown returns true so the
        // rest of the gesture keeps reaching onFling.
        return mGestureDetector.onTouchEvent(event);
    }
    
    private final GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            // The horizontal distance must exceed 120 px, and velocity and vertical motion are
            // ignored. For example, e1.x 300 and e2.x 150 is a 150 px leftward swipe and goes to
            // the next page, while the mirror swipe goes to the previous page.
            if(e1.getX() - e2.getX()>120){
                switchNextPage();
            }else if(e1.getX() - e2.getX()<-120){
                switchPreviousPage();
            }
            return true;
        }
    };
}
