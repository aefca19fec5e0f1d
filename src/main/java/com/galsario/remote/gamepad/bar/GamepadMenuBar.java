/*
 * Runs the gamepad overlay's menu bar. It inflates the gamepad root layout into the given parent,
 * wires the bar's buttons, the horizontal profile list, the gamepad view and the profile editor,
 * and reports mode changes to the session handler as messages. Picking a profile in the list goes
 * through setCurrentProfile, which moves the change observer, saves the profile's file name and
 * loads the profile into the gamepad. Loading then restores the scroll bar, widget visibility and
 * gyroscope buttons from per-profile preference keys of the form PREFS_CURRENT_PROFILE + "_" + id
 * + suffix. The editor callbacks write edits back through the profile manager and then call
 * activate again.
 */
package com.galsario.remote.gamepad.bar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import static com.galsario.remote.SessionEventHandler.SESSION_EVENT_GAMEPAD_EDITOR_MODE;
import static com.galsario.remote.SessionEventHandler.SESSION_EVENT_GAMEPAD_MODE;
import static com.galsario.remote.SessionEventHandler.SESSION_EVENT_SHOW_HINTS;
import static com.galsario.remote.SessionEventHandler.SESSION_EVENT_SWITCH_MODE;
import static com.galsario.remote.SessionEventHandler.SESSION_EVENT_TOGGLE_HOTKEY_BAR;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.flurry.FlurryAgentWrapper;
import com.galsario.remote.gamepad.GameGyroscope;
import com.galsario.remote.gamepad.GameScrollbar;
import com.galsario.remote.gamepad.GameToastBuilder;
import com.galsario.remote.gamepad.GamepadView;
import com.galsario.remote.gamepad.IGamepadContext;
import com.galsario.remote.gamepad.dialog.GamepadWelcomeDialog;
import com.galsario.remote.gamepad.editor.EditableProfileInfo;
import com.galsario.remote.gamepad.editor.Editor;
import com.galsario.remote.gamepad.profile.dao.ProfileInfo;
import com.galsario.remote.gamepad.view.NullEventListener;
import com.galsario.remote.gesture.MultiGestureDetector;
import com.galsario.remote.hotkey.Softkeyboard;
import com.galsario.remote.pad.thd.R;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.utils.Common;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class GamepadMenuBar implements View.OnClickListener,
        MultiGestureDetector.OnFingerTapListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = "Gamepad";
    private static final boolean DEBUG = false;
    /**
     * Preference key for the selected profile's file name. It is also the prefix of every
     * per-profile key, so for profile id 7 the scroll flag is stored under
     * "GAMEPAD_CURRENT_PROFILE_7_scroll".
     */
    public static final String PREFS_CURRENT_PROFILE = "GAMEPAD_CURRENT_PROFILE";


    private Context mContext;
	private ProfileManager mProfileManager;
	private FrameLayout mRootView;
	private Handler mHandler;
	private LinearLayout mMenuBar;
	private HorizontalListView mListView;
	private ProfileManagerAdapter mProfileAdapter;
	private Vibrator mVibrator;
	private final SharedPreferences mSettings;
	private GamepadView mGamepad;
	private Editor mEditorBar;
	/**
	 * Null while no profile is selected; onClick then uses id 0 for its preference key.
	 */
	private ProfileManager.Item mCurrentProfile;
    private final GameToastBuilder mToast;
    private final ToggleUIBinding mToggleUIBinding;
    private final GyroscopePowerBinding mGyroBinding;

    public GamepadMenuBar(Context context, RelativeLayout parent, Handler handler)
    {
        this(context, parent, handler, null);
    }

	/**
	 * Order matters: mMenuBar and mGamepad must be set before the two bindings are built, because
	 * their constructors look up bar buttons and the gyroscope binding later queries the gamepad.
	 */
	public GamepadMenuBar(Context context, RelativeLayout parent, Handler handler, ServerInfoBean server)
	{
		mContext = context;
        mToast = new GameToastBuilder(context);
		mRootView = (FrameLayout) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.gamepad_root, parent, false);
		parent.addView(mRootView);
		mHandler = handler;

		// Setup profile bar.
		mMenuBar = (LinearLayout)mRootView.findViewById(R.id.gamepad_profile_bar);
		mMenuBar.setOnTouchListener(NullEventListener.INSTANCE);
        ((ImageView)mMenuBar.findViewById(R.id.game_hints)).setOnClickListener(this);
		((ImageView)mMenuBar.findViewById(R.id.game_switch)).setOnClickListener(this);
		((ImageView)mMenuBar.findViewById(R.id.game_profile_add)).setOnClickListener(this);
        ((ImageView)mMenuBar.findViewById(R.id.game_profile_edit)).setOnClickListener(this);
		((ImageView)mMenuBar.findViewById(R.id.game_func_scrollbar)).setOnClickListener(this);
		((ImageView)mMenuBar.findViewById(R.id.game_func_keyboard)).setOnClickListener(this);

		// Setup profile manager.
        mProfileManager = new ProfileManager(context);
		mProfileAdapter = new ProfileManagerAdapter(context, mProfileManager);

        // Setup profile list.
		mListView = (HorizontalListView)mMenuBar.findViewById(R.id.profile_list_view);
		mListView.setAdapter(mProfileAdapter);
		mListView.setOnItemSelectedListener(this);
		// Updates the scroll arrows and the drag position marker whenever the list reports new
		// auxiliary flags.
		mListView.setOnAuxiliaryStateChangeListener(new HorizontalListView.OnAuxiliaryStateChangeListener() {
			View mScrollLeft = mMenuBar.findViewById(R.id.scroll_left_indicator);
			View mScrollRight = mMenuBar.findViewById(R.id.scroll_right_indicator);
			View mDragIndicator = mMenuBar.findViewById(R.id.drag_position_indicator);
			// Posted so the marker turns visible one frame after its new leftMargin is applied.
			final Runnable mSetVisibleRunnable = new Runnable() {
				@Override
				public void run() {
					// Checks for INVISIBLE so that a drag that ended before this ran, leaving the
					// marker GONE, keeps it hidden.
					if (mDragIndicator.getVisibility() == View.INVISIBLE) {
						mDragIndicator.setVisibility(View.VISIBLE);
					}
				}
			};
			// State flags: 1 = can scroll left, 2 = can scroll right, 4 = dragging
			@Override
			public void onAuxiliaryStateChange(int auxiliaryState, int indicatorPos) {
				mScrollLeft.setVisibility((auxiliaryState & HorizontalListView.FLAG_CAN_SCROLL_LEFT) > 0 ? View.VISIBLE : View.INVISIBLE);
				mScrollRight.setVisibility((auxiliaryState & HorizontalListView.FLAG_CAN_SCROLL_RIGHT) > 0 ? View.VISIBLE : View.INVISIBLE);
				if ((auxiliaryState & HorizontalListView.FLAG_DRAGGING) > 0) {
					// indicatorPos is in list content coordinates. Subtracting the scroll offset
					// gives the on-screen x. For example, with indicatorPos 500 and scrollX 300, x
					// is 200; in a list 400 wide the indicator is centred at 200.
					int x = indicatorPos - mListView.getScrollX();
					// A drop position scrolled outside the list's visible width hides the marker
					// rather than drawing it off the list.
					if (x < 0 || x > mListView.getWidth()) {
						mDragIndicator.setVisibility(View.GONE);
					} else {
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mDragIndicator.getLayoutParams();
				    	// Centres the marker on x. For example, with x 200 and a marker 40 wide,
				    	// leftMargin is 180.
				    	lp.leftMargin = x - (mDragIndicator.getWidth() / 2);
				    	mDragIndicator.setLayoutParams(lp);
				    	if (mDragIndicator.getVisibility() == View.GONE) {
				    		// First time to show, set to INVISIBLE first then set to VISIBLE in next frame
					    	mDragIndicator.setVisibility(View.INVISIBLE);
					    	mDragIndicator.post(mSetVisibleRunnable);
				    	}
					}
				} else {
					mDragIndicator.setVisibility(View.GONE);
				}
			}
		});

		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		mSettings = Common.getDefaultPrefs(context);
        mGamepad = new GamepadView(mRootView);
        mGamepad.setOnThreeFingerTapListener(this);
        mEditorBar = new Editor(context, mRootView, mEditorCallback, handler);
		mToggleUIBinding = new ToggleUIBinding();
		mGyroBinding = new GyroscopePowerBinding();
		// Starts hidden. The toast and the mode message are sent only if the gamepad was already
		// started.
		deactivate();
	}

	/**
	 * Passing null clears the gamepad and keeps the last saved file name in preferences.
	 */
	public void setCurrentProfile(ProfileManager.Item item)
	{
		// The observer is detached from the old item first, so later changes to that item no
		// longer reload the gamepad.
		if (mCurrentProfile != null)
		{
			mCurrentProfile.deleteObserver(mProfileChangeObserver);
		}
		unloadProfile();
		mCurrentProfile = item;
		if (mCurrentProfile != null)
		{
			mCurrentProfile.addObserver(mProfileChangeObserver);
			// commit writes synchronously, so activate can read the new name at once.
			mSettings.edit()
					 .putString(PREFS_CURRENT_PROFILE, item.mFileName)
					 .commit();
			loadProfile();
		}
	}

    /**
     * Requires mCurrentProfile to be non-null. setProfile runs first so the findDevice lookups in
     * onProfileChanged and the gyroscope binding query the gamepad that now holds the new profile.
     */
    private void loadProfile()
    {
		ProfileInfo info = mCurrentProfile.getData();
		mGamepad.setProfile(info);
    	onProfileChanged(mCurrentProfile, info);
		mGyroBinding.onProfileChange(mCurrentProfile, mGamepad);
    }

    private void unloadProfile()
    {
		mGamepad.setProfile(null);
		// The buttons of the unloaded profile's scroll bar and gyroscope go with it; loadProfile
		// shows them again for a profile that has them.
		mMenuBar.findViewById(R.id.game_func_scrollbar).setVisibility(View.GONE);
		mGyroBinding.mButton.setVisibility(View.GONE);
    }

	/**
	 * Attached only to the current item. Any notification from it reloads the whole profile and
	 * reapplies the per-profile button states.
	 */
	private final Observer mProfileChangeObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			loadProfile();
		}
	};

	/**
	 * Every click vibrates for 20 ms and ends by hiding the bar. The widget-toggle and gyroscope
	 * bindings call this after their own work to get the same feedback; their ids match no case.
	 */
	@Override
	public void onClick(View view) {
		long id = mCurrentProfile == null ? 0 : mCurrentProfile.mId;
        mVibrator.vibrate(20);
		switch (view.getId()) {
		case R.id.game_switch:
			Message msg = mHandler.obtainMessage(SESSION_EVENT_SWITCH_MODE);
			// arg1 carries the ordinal of the touch mode to switch to.
			msg.arg1 = SessionEventHandler.TouchMode.GESTURE_MODE.ordinal();
			mHandler.sendMessage(msg);
			break;
        case R.id.game_hints:
            mHandler.sendEmptyMessage(SESSION_EVENT_SHOW_HINTS);
            break;
		// No break: the add case falls through into the edit case, so both buttons open the editor
		// on the current profile.
		case R.id.game_profile_add: {
			HashMap<String, String> parm = new HashMap<String, String>();
			parm.put("ACTION", "ADD");
			FlurryAgentWrapper.logEvent("GAMEPAD_PROFILE_ACTION", parm);
		}
		case R.id.game_profile_edit: {
			// Keeps an add click from also logging an EDIT event after falling through.
			if (view.getId() == R.id.game_profile_edit) {
				HashMap<String, String> parm = new HashMap<String, String>();
				parm.put("ACTION", "EDIT");
				FlurryAgentWrapper.logEvent("GAMEPAD_PROFILE_ACTION", parm);
			}

			if (mCurrentProfile != null) {
				mEditorBar.bindProfile(mCurrentProfile.getData(), mCurrentProfile.isBuiltin);
				mEditorBar.show();
				Message msgEditMode = mHandler.obtainMessage(SESSION_EVENT_GAMEPAD_EDITOR_MODE);
				msgEditMode.arg1 = 1; //1:show, 0: hide
				mHandler.sendMessage(msgEditMode);
			} else {
				// With no profile the editor is not opened; the toast asks for a selection, and
				// the bar is still hidden below.
				Toast.makeText(mContext, mContext.getString(R.string.gamepad_prompt_select_profile), Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case R.id.game_func_scrollbar: {
			boolean visible = true;
			ImageView scrollbarIcon = (ImageView)mMenuBar.findViewById(R.id.game_func_scrollbar);
			// The button is shown only when onProfileChanged found a scroll bar in the loaded
			// profile.
			GameScrollbar scrollbar = mGamepad.findDevice(GameScrollbar.class);
			// Turns the scroll bar on when it was GONE or INVISIBLE, and off when it was VISIBLE.
			visible = scrollbar.getVisibility() != View.VISIBLE;
			scrollbar.setVisibility(visible ? View.VISIBLE : View.GONE);
			scrollbarIcon.setSelected(visible);
			// Same key that onProfileChanged reads, so the choice survives reloading the profile.
			mSettings.edit().putBoolean(PREFS_CURRENT_PROFILE + "_" + id + "_scroll", visible).commit();
			break;
		}
		case R.id.game_func_keyboard :
			// The gamepad's key event receiver travels as the message obj.
			mHandler.obtainMessage(SESSION_EVENT_TOGGLE_HOTKEY_BAR, mGamepad.getKeyEventReceiver())
					.sendToTarget();
			break;
		}
		hideGamepadBar();
	}

	public void activate()
	{
		mRootView.setVisibility(View.VISIBLE);
		// Holds the file name saved by setCurrentProfile, or null if no profile was ever selected.
		String prevProfileName = mSettings.getString(PREFS_CURRENT_PROFILE, null);
		if (prevProfileName != null)
		{
			mListView.setSelection(mProfileAdapter.indexOfItem(prevProfileName));
			mListView.scrollToSelectedItem();
		}
		else
		{
			// No saved profile means first use: nothing is selected, the welcome dialog appears
			// and the bar stays open so a profile can be picked.
			mListView.setSelection(AdapterView.INVALID_POSITION);
            // Show welcome dialog on first use.
            new GamepadWelcomeDialog(mContext).show();
			showGamepadBar();
		}
		// Sent on every activation, including the reactivation after an edit ends.
		Message msg = mHandler.obtainMessage(SESSION_EVENT_GAMEPAD_MODE);
		msg.arg1 = 1; //1:active, 0: deactive
		mHandler.sendMessage(msg);
	}

	/**
	 * The root view is always hidden, but the stop, toast and message happen only for a running
	 * gamepad.
	 */
	public void deactivate()
	{
		mRootView.setVisibility(View.GONE);
		if (mGamepad.isStart())
		{
			mGamepad.stop();
            // Shows a toast with a custom image centred horizontally in place of a text toast.
            ImageView imageView = new ImageView(mContext);
            imageView.setImageResource(R.drawable.toast_desktop);
            imageView.setBackgroundResource(R.drawable.gamepad_toast_bg);
            Toast toast = new Toast(mContext);
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.setView(imageView);
            toast.show();
			Message msg = mHandler.obtainMessage(SESSION_EVENT_GAMEPAD_MODE);
			msg.arg1 = 0; //1:active, 0: deactive
			mHandler.sendMessage(msg);
		}
	}

	public void hideGamepadBar()
	{
		mMenuBar.setVisibility(View.GONE);
	}

	public void showGamepadBar()
	{
		mMenuBar.setVisibility(View.VISIBLE);
	}

    /**
     * Returns true when the back press was used: first to close an open bar, otherwise the editor
     * decides.
     */
    public boolean onBackPressed()
    {
        if (mMenuBar.isShown()) {
            hideGamepadBar();
            return true;
        } else {
            return mEditorBar.onBackPressed();
        }
    }

	/**
	 * Reads isBuiltin from mCurrentProfile rather than item; loadProfile passes the current item,
	 * so both are the same.
	 */
	private void onProfileChanged(ProfileManager.Item item, ProfileInfo profile)
	{
		long id = item.mId;
		String prof = PREFS_CURRENT_PROFILE + "_" + id;
        GameScrollbar scrollbar = mGamepad.findDevice(GameScrollbar.class);
        ImageView scrollbarIcon = (ImageView)mMenuBar.findViewById(R.id.game_func_scrollbar);

        // Show the scroll bar toggle only when the profile has a scroll bar
        if (scrollbar == null)
        {
        	scrollbarIcon.setVisibility(View.GONE);
        }
        else
        {
        	scrollbarIcon.setVisibility(View.VISIBLE);

            // Defaults to false, so a profile's scroll bar stays hidden until it is first turned
            // on.
            boolean scrollEnabled = mSettings.getBoolean(prof + "_scroll", false);

    		scrollbarIcon.setSelected(scrollEnabled);
    		scrollbar.setVisibility(scrollEnabled ? View.VISIBLE : View.INVISIBLE);
        }

		ImageView buttonAdd = (ImageView)mMenuBar.findViewById(R.id.game_profile_add);
		ImageView buttonEdit = (ImageView)mMenuBar.findViewById(R.id.game_profile_edit);
		// Built-in profiles get the add button, since a commit on them stores a new profile; user
		// profiles get edit, since a commit overwrites them.
		if (mCurrentProfile.isBuiltin) {
			buttonAdd.setVisibility(View.VISIBLE);
			buttonEdit.setVisibility(View.GONE);
		} else {
			buttonAdd.setVisibility(View.GONE);
            buttonEdit.setVisibility(View.VISIBLE);
		}

        mToast.show(mCurrentProfile);
        mToggleUIBinding.onProfileChange();
	}

	/**
	 * Registered as the gamepad's three-finger tap listener; it toggles the bar only while game
	 * mode is enabled.
	 */
	@Override
	public void onFingerTap(MotionEvent event) {
		if(Common.isEnableGameMode()){
			if (mMenuBar.isShown())
			{
				hideGamepadBar();
			}
			else
			{
				showGamepadBar();
			}
		}
	}

	/**
	 * Handles the editor's results against the profile that was current when editing started.
	 */
	private Editor.EditorCallback mEditorCallback = new Editor.EditorCallback() {
		@Override
		public void commit(EditableProfileInfo profile)
		{
			final ProfileManager manager = mProfileAdapter.getManager();
			if (mCurrentProfile.isBuiltin)
			{
				// A profile saved from a built-in one without a title gets the manager's default
				// name.
				if (profile.mTitle == null)
				{
					profile.mTitle = manager.getDefaultProfileName();
				}
				ProfileManager.Item item = manager.add(profile);
				// A null item means nothing was added, so the list and selection stay as they
				// were.
				if (item != null)
				{
					// Inserts the new profile at the front, which selectDefaultItem then selects.
					mProfileAdapter.addItem(item, 0);
					selectDefaultItem();
				}
			}
			else
			{
				manager.store(mCurrentProfile, profile);
				mProfileAdapter.notifyDataSetChanged();
			}
			onEditResult();
		}

		@Override
		public void cancel()
		{
			onEditResult();
		}

		@Override
		public void delete()
		{
			// Built-in profiles are not deleted; the request ends the edit as a cancel would.
			if (mCurrentProfile.isBuiltin)
			{
				cancel();
			}
			else
			{
				// Removed from storage and from the list, then the first list entry is selected.
				mProfileAdapter.getManager().delete(mCurrentProfile);
				mProfileAdapter.removeItem(mCurrentProfile);
				selectDefaultItem();
				onEditResult();
			}
		}

		private void selectDefaultItem()
		{
			mListView.setSelection(0);
			mListView.scrollToSelectedItem();
		}

		// Each editor result goes through here: activate reselects the saved profile and sends
		// mode 1, then the editor-hidden message is sent.
		private void onEditResult() {
			activate();
			Message msgEditMode = mHandler.obtainMessage(SESSION_EVENT_GAMEPAD_EDITOR_MODE);
			msgEditMode.arg1 = 0; //1:show, 0: hide
			mHandler.sendMessage(msgEditMode);
		}

		@Override
		public void onShow() {
			// Called when the editor opens, so gamepad input stops while editing.
			mGamepad.stop();
		}
	};

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
		// getKey maps the list position to its profile item.
		ProfileManager.Item item = mProfileAdapter.getKey(position);
		setCurrentProfile(item);
		hideGamepadBar();
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapter) {
		setCurrentProfile(null);
		hideGamepadBar();
	}

	/**
	 * Only the editor's state is saved and restored.
	 */
	public void onSaveInstanceState(Bundle outState)
	{
		mEditorBar.onSaveInstanceState(outState);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		mEditorBar.onRestoreInstanceState(savedInstanceState);
	}

	public void setSoftKeyboard(Softkeyboard keyboard) {
		mGamepad.setSoftKeyboard(keyboard);
	}

	/**
	 * Shows or hides the gamepad widgets and stores the choice per profile under the "_show_ui"
	 * suffix.
	 */
	class ToggleUIBinding implements View.OnClickListener {
        ImageView mButton;

        ToggleUIBinding() {
            mButton = (ImageView)mMenuBar.findViewById(R.id.game_func_toggleui);
            mButton.setOnClickListener(this);
        }

        boolean isVisible() {
            return mGamepad.getWidgetsVisibility() == View.VISIBLE;
        }

        /**
         * Hidden widgets are INVISIBLE, not GONE; the button's selected state matches visibility.
         */
        void setVisible(boolean vis) {
            mGamepad.setWidgetsVisibility(vis ? View.VISIBLE : View.INVISIBLE);
            mButton.setSelected(vis);
        }

        void toggleVisibility() {
            boolean vis = !isVisible();
            setVisible(vis);
            // With no profile the toggle still applies but is not stored.
            if (mCurrentProfile != null) {
                mSettings.edit()
                        .putBoolean(PREFS_CURRENT_PROFILE + "_" + mCurrentProfile.mId + "_show_ui", vis)
                        .commit();
            }
        }

        void onProfileChange() {
            // Defaults to true, so widgets show unless they were hidden for this profile; needs a
            // non-null mCurrentProfile.
            boolean showUI = mSettings.getBoolean(PREFS_CURRENT_PROFILE + "_" + mCurrentProfile.mId + "_show_ui", true);
            setVisible(showUI);
        }

        @Override
        public void onClick(View v) {
            toggleVisibility();
            // Runs the outer handler for the vibration and to hide the bar.
            GamepadMenuBar.this.onClick(v);
        }
    }

	/**
	 * Turns the profile's gyroscope on or off and stores the state per profile under the "_sensor"
	 * suffix.
	 */
	private class GyroscopePowerBinding implements View.OnClickListener {
		/**
		 * Field initializer reads mMenuBar, which the outer constructor sets before creating this
		 * binding.
		 */
		final ImageView mButton = (ImageView) mMenuBar.findViewById(R.id.game_func_gsensor);
		GameGyroscope mGyro;
        long mCurrentProfileId;

		public GyroscopePowerBinding() {
			mButton.setOnClickListener(this);
		}

		public void onProfileChange(ProfileManager.Item item, IGamepadContext context) {
            mGyro = context.findDevice(GameGyroscope.class);
            // The id is kept so that later clicks store the state under the key of the profile
            // that was loaded.
            mCurrentProfileId = item.mId;
            if (mGyro == null) {
				mButton.setVisibility(View.GONE);
			} else {
                // Defaults to false, so a profile's gyroscope starts off until enabled.
                boolean enabled = mSettings.getBoolean(PREFS_CURRENT_PROFILE + "_" + mCurrentProfileId + "_sensor", false);
				mButton.setVisibility(View.VISIBLE);
				update(enabled);
			}
		}

		@Override
		public void onClick(View v) {
            // The button is visible only when mGyro was found, so a click implies a gyroscope
            // device.
            update(!mGyro.isEnable());
            mSettings.edit()
                    .putBoolean(PREFS_CURRENT_PROFILE + "_" + mCurrentProfileId + "_sensor", mGyro.isEnable())
                    .commit();
            GamepadMenuBar.this.onClick(v);
		}

        /**
         * Keeps the device state and the button's selected look in step.
         */
        private void update(boolean enabled) {
            mGyro.setEnable(enabled);
            mButton.setSelected(enabled);
        }
	}
}
