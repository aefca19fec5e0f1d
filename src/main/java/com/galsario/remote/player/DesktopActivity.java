/*
 * Hosts the screen of a remote-desktop session. onCreate reads the server info from the launching
 * Intent and picks a rendering surface from the session's render type. It stacks that surface in
 * one layout with gesture input, a control panel, a soft keyboard, a gamepad bar and, for test
 * servers, a benchmark overlay. The inner handler receives session events from these parts and
 * switches touch mode, opens dialogs, adjusts zoom padding or redraws the stats. A background task
 * blocks on the native session status and finishes the activity with a result code when it
 * returns, while lifecycle callbacks pause and resume the surface and the native audio.
 */
package com.galsario.remote.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsario.remote.JNILib;
import com.galsario.remote.SessionContext;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.dialog.SessionWelcomeDialog;
import com.galsario.remote.flurry.FlurryAgentWrapper;
import com.galsario.remote.gamepad.bar.GamepadMenuBar;
import com.galsario.remote.gamepad.dialog.GamepadWidgetAddDialog;
import com.galsario.remote.gamepad.dialog.GamepadWidgetEditDialog;
import com.galsario.remote.gesture.GestureDetector;
import com.galsario.remote.gesture.HdOnGestureListener;
import com.galsario.remote.hotkey.Softkeyboard;
import com.galsario.remote.net.NetworkHelper;
import com.galsario.remote.pad.thd.BuildConfig;
import com.galsario.remote.pad.thd.R;
import com.galsario.remote.player.SessionEventHandler.TouchMode;
import com.galsario.remote.session.ControlPanel;
import com.galsario.remote.session.support.GenericKeySupport;
import com.galsario.remote.session.support.GenericMotionSupport;
import com.galsario.remote.session.support.GenericTrackballSupport;
import com.galsario.remote.session.support.MouseTouchSupport;
import com.galsario.remote.utils.Common;
import com.galsario.remote.zoom.ZoomControl;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class DesktopActivity extends Activity {
    private static final String TAG = "IRISView";
    private static final boolean DEBUG = BuildConfig.DEBUG;

    private TopRelativeLayout mMainLayout = null;

    private IDesktopRenderer mSurface = null;

    private GestureDetector mGestureDetector = null;
    private Softkeyboard mSoftkeyboard = null;

    private TextView mTextView = null;
    /**
     * Current input mode; switchMode writes it to preferences, onSaveInstanceState saves its
     * ordinal, and onResume reapplies it every time.
     */
    private TouchMode mTouchMode = TouchMode.GESTURE_MODE;

    /**
     * Render and decoder types of the default session, read in onCreate; the benchmark text also
     * reads them, so it must be set before the timer starts.
     */
    private SessionContext.VideoMode mVideoMode = null;

    /**
     * Scheduled only when the benchmark overlay is created, and cancelled in onDestroy.
     */
    private final Timer mBenchmarkTimer = new Timer();
    private final int mBenchmarkTimerInterval = 1000; // 1 second(s)

    /**
     * Makes the welcome dialog pop up automatically at most once, including across recreation
     * through the saved state.
     */
    private boolean mIsAlreadyPopupWelcomeDialog = false;
    /**
     * Cleared while the gamepad editor is on, so keyboard-driven height changes then never pan the
     * video down.
     */
    private boolean mIsEnableAutoPanVideoUp = true;

    private ZoomControl mZoomControl = new ZoomControl();
    private GenericTrackballSupport mTrackballSupport = new GenericTrackballSupport();
    private GenericMotionSupport mMotionSupport = new GenericMotionSupport();
    private SharedPreferences mSettings = null;
    private GamepadMenuBar mGamepadBar = null;

    /**
     * An AsyncTask can be executed only once, so this instance is started a single time in
     * onCreate.
     */
    private WaitConnectThread mWaitCloseTask = new WaitConnectThread();
    /**
     * Field initialisers run in the constructor, so this Handler is bound to the looper of the
     * thread that builds the activity, and handleMessage can touch views there.
     */
    private final Handler mHandler = new com.galsario.remote.SessionEventHandler() {
        // benchmark
        private int count = 0;
        private int timeStart = 5;

        private String textConnType = null;
        private StringBuffer textBuffer = null;

        // Added to timeDuration for each shown update, which assumes ticks exactly one second
        // apart, matching mBenchmarkTimerInterval.
        private double timePeriodSec = 1;
        private double timeDuration = 0.0;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SESSION_EVENT_SHOW_HINTS: {
                showHintsDialog(false);
                break;
            }
            case SESSION_EVENT_SWITCH_MODE: {
                // arg1 carries a TouchMode ordinal; a value outside the enum throws
                // ArrayIndexOutOfBoundsException.
                switchMode(TouchMode.values()[msg.arg1]);
                break;
            }
            case SESSION_EVENT_TOGGLE_HOTKEY_BAR: {
                View hotkey = (View) msg.obj;
                mSoftkeyboard.toggleHotkey(hotkey);
                break;
            }
            // When the visible height shrinks, the zoom control gets bottom padding equal to the
            // lost height, for example oldh 1080 and h 700 give 380; when it grows or stays equal,
            // the padding returns to zero with panning on.
            case SESSION_EVENT_VISIBLE_RECT_CHANGED: {
                Bundle b = msg.getData();
                int h = b.getInt("h");
                int oldh = b.getInt("oldh");
                int height = 0;
                boolean pandown = false;
                float histy = mGestureDetector.getHistoryTouchPoint().y;
                // Pans down only if the last touch lay below the new visible height, i.e. now
                // hidden, and auto-pan is enabled.
                if (histy > h && mIsEnableAutoPanVideoUp) {
                    pandown = true;
                }
                if (h < oldh) {
                    mZoomControl.setPadding(0, 0, oldh - h + height, 0,
                            pandown);
                } else {
                    mZoomControl.setPadding(0, 0, height, 0, true);
                }
                break;
            }

            case SESSION_EVENT_UPDATE_BENCHMARK: {
                // Nothing is drawn when mTextView is null, but the native stats are still queried
                // once the warm-up ticks have passed.
                if (count++ > timeStart) {
                    BenchmarkBean input = new BenchmarkBean();
                    JNILib.nativeGetBenchmark(input, 1000);
                    if (mTextView != null) {
                        timeDuration += timePeriodSec;
                        // Connection type 2 is labelled UPNP, 3 and above list the four channel
                        // infos, and anything lower is labelled LAN.
                        if (2 == input.m_conn_type) {
                            textConnType = "UPNP";
                        } else {
                            if (input.m_conn_type >= 3) {
                                textConnType = "V:" + input.m_video_channel_info
                                        + " A:" + input.m_audio_channel_info
                                        + " C:"
                                        + input.m_command_channel_info + " R:"
                                        + input.m_control_channel_info;
                            } else
                                textConnType = "LAN";
                        }
                        textBuffer = new StringBuffer();
                        // timeDuration of 125 s formats as Time[2:05]; m_cpu is a fraction, so
                        // 0.25 shows as 25.0%.
                        textBuffer.append(String.format("Time[%d:%02d] CPU:%.1f%% ",
                                (int) (timeDuration / 60),
                                (int) (timeDuration % 60), input.m_cpu * 100));
                        textBuffer.append(String.format("Fps:%02d(%02d<%02d>%02d) ",
                                input.m_fps, input.m_fps_min, input.m_fps_avg,
                                input.m_fps_max));
                        // Shifting right by 7 divides by 128, so an m_bps of 12800 shows as 100.
                        textBuffer.append(String.format("Bps:%02d(%02d<%02d>%02d)kb ",
                                input.m_bps >> 7, input.m_bps_min >> 7,
                                input.m_bps_avg >> 7, input.m_bps_max >> 7));
                        textBuffer.append(String.format("Rtt:%02d(%02d<%02d>%02d) ",
                                input.m_rtt, input.m_rtt_min, input.m_rtt_avg,
                                input.m_rtt_max));
                        textBuffer.append(String.format("Ping:%02d(%02d<%02d>%02d) ",
                                input.m_ping, input.m_ping_min,
                                input.m_ping_avg, input.m_ping_max));
                        textBuffer.append(String.format("Recv:%d(%d<%d>%d) ",
                                input.m_recv, input.m_recv_min,
                                input.m_recv_avg, input.m_recv_max));
                        textBuffer.append(String.format("Dec:%d(%d<%d>%d) ",
                                input.m_decode, input.m_decode_min,
                                input.m_decode_avg, input.m_decode_max));
                        textBuffer.append(String.format("Waiting:%d(%d<%d>%d) ",
                                input.m_render, input.m_render_min,
                                input.m_render_avg, input.m_render_max));
                        textBuffer.append(String.format("BW:%04d ", input.m_bandwidth));
                        textBuffer.append(String.format("Decoder:%s%s ",
                                (input.m_opt_dual_decode == true ? "Dual"
                                        : "Single"), SessionContext
                                        .toDecoderTypeString(mVideoMode.mDecoderType)));
                        textBuffer.append(String.format("Render:%s ",
                                SessionContext.toRenderTypeString(mVideoMode.mRenderType)));
                        textBuffer.append(String.format("%s", textConnType));
                        mTextView.setText(textBuffer.toString());
                    }
                }
                break;
            }
            case SESSION_EVENT_GAMEPAD_MODE: {
                // arg1 of 1 hides the control-panel icon; any other value shows it.
                if (msg.arg1 == 1) {
                    mControlPanel.hideControlPanelIcon();
                } else {
                    mControlPanel.showControlPanelIcon();
                }

                break;
            }
            case SESSION_EVENT_GAMEPAD_EDITOR_BUTTON_ADD: {
                // create button dialog
                showDialog(R.id.DIALOG_GAMEPAD_BUTTON_ADD);
                break;
            }
            case SESSION_EVENT_GAMEPAD_EDITOR_BUTTON_EDIT: {
                // edit button dialog
                showDialog(R.id.DIALOG_GAMEPAD_BUTTON_EDIT);
                break;
            }
            case SESSION_EVENT_GAMEPAD_EDITOR_MODE: {
                // Auto-pan is on only when arg1 is 0, i.e. the editor is off.
                mIsEnableAutoPanVideoUp = msg.arg1 == 0;
                    break;
                }
            default:
                break;
            }
        }

    };

    /**
     * Forwards window size changes to mHandler; the activity pauses, resumes, attaches and
     * detaches it alongside its own lifecycle.
     */
    private final WindowSizeObserver mWindowSizeObserver = new WindowSizeObserver(mHandler);

    /**
     * Posted 15 s after onPause and removed in onResume and onDestroy; if it fires, the native
     * session is stopped and the activity finishes with RESULT_CANCELED.
     */
    private Runnable mForceQuitRunnable = new Runnable() {

        @Override
        public void run() {
            JNILib.nativeSessionStop();
            setResult(RESULT_CANCELED, null);
            finish();
        }
    };

    private ControlPanel mControlPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // The extras must hold a ServerInfoBean under its canonical class name and a server_name
        // string, or onCreate throws when reading them.
        ServerInfoBean info = (ServerInfoBean) b.getSerializable(ServerInfoBean.class.getCanonicalName());

        mSettings = Common.getDefaultPrefs(getApplicationContext());

        // Must run before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The screen is kept on unless the AUTOLOCK preference is true.
        boolean bAutoLock = mSettings.getBoolean("AUTOLOCK", false);
        if (!bAutoLock) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("SERVER_VERSION", NetworkHelper.intToIp(info.getVersion()));
        parameters.put("SERVER_TYPE", Common.getServerType(info.getType()));
        FlurryAgentWrapper.logEvent("TRYAUTH-SERVER_VERSION", parameters);

        SessionContext ssctx = SessionContext.getDefaultSession();

        mVideoMode = ssctx.getVideoMode();
        // The native render type uses a texture view only from API 14, where TextureView exists,
        // and falls back to the canvas view below that.
        switch (mVideoMode.mRenderType) {
        case SessionContext.RENDER_TYPE_CANVAS: {
            mSurface = new DesktopView(this, info, mVideoMode.mRenderType);
            break;
        }
        case SessionContext.RENDER_TYPE_GL: {
            mSurface = new DesktopGLView(this, info);
            break;
        }
        case SessionContext.RENDER_TYPE_NATIVE: {
            if (Build.VERSION.SDK_INT >= 14) {
                mSurface = new DesktopTextureView(this, info, ssctx);
            } else {
                mSurface = new DesktopView(this, info, mVideoMode.mRenderType);
            }
            break;
        }
        case SessionContext.RENDER_TYPE_HARDWARE:
        case SessionContext.RENDER_TYPE_MEDIACODEC: {
            mSurface = new DesktopTextureView(this, info, ssctx);
            break;
        }
        default:
            // An unknown render type aborts creation, since every later step needs mSurface.
            throw new IllegalArgumentException("invalid render type: " + mVideoMode.mRenderType);
        }

        // Zoom bounds come from the remote screen size.
        mZoomControl.setVideoSize(info.getWidth(), info.getHeight());

        mGestureDetector = new GestureDetector(this);
        mGestureDetector.setLongPressEnabled(true);

        HdOnGestureListener listener = new HdOnGestureListener(this, info);
        mGestureDetector.setOnDoubleTapListener(listener.getOnDoubleTapListener());
        mGestureDetector.setOnTapListener(listener.getOnTapListener());
        mGestureDetector.setOnFingerZoomListener(listener.getOnZoomListener(mZoomControl));
        if (Common.isEnableTwoFingerPan()) {
            mGestureDetector.setOnFingerZoomListener(listener.getOnZoomListener(mZoomControl));
        }
        mGestureDetector.setOnTwoFingerScrollListener(listener.getOnTwoFingerScrollListener());
        mGestureDetector.setOnThreeFingerPanListener(listener.getOnThreeFingerPanListener(mZoomControl));

        mMainLayout = new TopRelativeLayout(this);
        mMainLayout.setFocusable(true);
        mMainLayout.setFocusableInTouchMode(true);
        // Touches go through MouseTouchSupport into the gesture detector, whose listeners were
        // wired just above.
        mMainLayout.setOnTouchListener(new MouseTouchSupport(mGestureDetector));
        mMainLayout.setOnGenericMotionListener(mMotionSupport);
        mMainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        mMainLayout.requestFocus();

        RelativeLayout.LayoutParams surface_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The surface is added first, so views added to the layout afterwards draw over it.
        mMainLayout.addView(mSurface.getView(), surface_lp);

        mControlPanel = new ControlPanel(this, mMainLayout, mHandler, false);

        mGestureDetector.setOnThreeFingerTapListener(mControlPanel); // set after mControlPanel created

        mSurface.setZoomControl(mZoomControl);

        // for soft keyboard
        mSoftkeyboard = new Softkeyboard(this, mMainLayout, info.getType());
        mMainLayout.setSoftkeyboard(mSoftkeyboard);
        mMainLayout.setOnKeyListener(new GenericKeySupport());

        // for dvm test
        if (b.getString("server_name").toLowerCase().startsWith("dvmtest")) {
            // Only for a server whose name starts with dvmtest in any letter case: a translucent
            // black stats line aligned to the top left.
            mTextView = new TextView(this);
            mTextView.setBackgroundColor(Color.argb(128, 0, 0, 0));
            mTextView.setTextColor(Color.WHITE);
            mTextView.setPadding(2, 2, 2, 2);
            RelativeLayout.LayoutParams lp_text = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp_text.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp_text.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mMainLayout.addView(mTextView, lp_text);

            // The timer runs on its own thread, so it only posts a message and the text is updated
            // on the handler's looper; the first tick has no delay.
            mBenchmarkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(com.galsario.remote.SessionEventHandler.SESSION_EVENT_UPDATE_BENCHMARK);
                }
            }, 0, mBenchmarkTimerInterval);
        }

        // When the native wait returns, onPostExecute finishes the activity unless the task was
        // cancelled.
        mWaitCloseTask.execute(mHandler);

        mGamepadBar = new GamepadMenuBar(this, mMainLayout, mHandler, info);
        mGamepadBar.setSoftKeyboard(mSoftkeyboard);

        // Set last, after every child view and the gamepad bar are attached.
        setContentView(mMainLayout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgentWrapper.onStartSession(this);
        JNILib.nativeSendMouseEvent(10, 640, 320, 0);
    }

    @Override
    protected void onPause() {
        // The observer is paused before the superclass call and resumed after it in onResume,
        // mirroring each other.
        mWindowSizeObserver.onPause();
        super.onPause();
        mSurface.pause();
        // A session left in the background longer than 15 s is force-quit by mForceQuitRunnable.
        mHandler.postDelayed(mForceQuitRunnable, 15 * 1000);

        // Audio stops while paused and restarts in onResume.
        JNILib.nativeAudioStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWindowSizeObserver.onResume();
        mSurface.resume();
        mHandler.removeCallbacks(mForceQuitRunnable);
        mControlPanel.requestIDRFrame();

        JNILib.nativeAudioStart();

        // Auto popup shows the checkbox, while the SESSION_EVENT_SHOW_HINTS path opens the same
        // dialog without it.
        if (SessionWelcomeDialog.isNeedAutoPopupDlg(this) && !mIsAlreadyPopupWelcomeDialog) {
            showHintsDialog(true);
            mIsAlreadyPopupWelcomeDialog = true;
        }
        // Reapplies the mode so the control panel and gamepad bar match mTouchMode, and saves it
        // to preferences again.
        switchMode(mTouchMode);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgentWrapper.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // With cancel(false) the native wait is not interrupted, but AsyncTask then calls
        // onCancelled instead of onPostExecute, so a late result does not finish an activity
        // already destroyed.
        mBenchmarkTimer.cancel();
        mHandler.removeCallbacks(mForceQuitRunnable);
        mWaitCloseTask.cancel(false);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        AlertDialog dialog = null;
        switch (id) {
        case R.id.DIALOG_QUIT_CONFIRM: {
            dialog = new AlertDialog.Builder(this).setIcon(R.drawable.ic_dialog_alert_holo_light)
                    .setTitle(R.string.session_quit_title).setMessage(R.string.session_quit_message)
                    .setPositiveButton(R.string.session_quit_position_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Returns result code 203 to the launching activity before closing.
                            setResult(203);
                            finish();
                        }
                    }).setNegativeButton(R.string.session_quit_negative_btn, new DialogInterface.OnClickListener() {
                        // Does nothing; the dialog just dismisses.
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).create();
            break;
        }
        case R.id.DIALOG_SESSION_WELCOME: {
            dialog = new SessionWelcomeDialog(this);
            break;
        }
        case R.id.DIALOG_GAMEPAD_BUTTON_ADD: {
            dialog = new GamepadWidgetAddDialog(this);
            break;
        }
        case R.id.DIALOG_GAMEPAD_BUTTON_EDIT: {
            dialog = new GamepadWidgetEditDialog(this);
            break;
        }
        default:
            break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        switch (id) {
        case R.id.DIALOG_SESSION_WELCOME:
            ((SessionWelcomeDialog) dialog).bind(args);
            break;
        default:
            break;
        }
        super.onPrepareDialog(id, dialog, args);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // save flag: IS_ALREADY_POPUP_WELCOME_DIALOG
        outState.putBoolean("mIsAlreadyPopupWelcomeDialog", mIsAlreadyPopupWelcomeDialog);
        // The keys here must match those read in onRestoreInstanceState.
        outState.putBoolean("mIsEnableAutoPanVideoUp", mIsEnableAutoPanVideoUp);

        outState.putInt("mTouchMode", mTouchMode.ordinal());

        mControlPanel.onSaveInstanceState(outState);
        mGamepadBar.onSaveInstanceState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mIsAlreadyPopupWelcomeDialog = savedInstanceState.getBoolean("mIsAlreadyPopupWelcomeDialog");
        mIsEnableAutoPanVideoUp = savedInstanceState.getBoolean("mIsEnableAutoPanVideoUp");
        // Goes through switchMode so the panel and bar are reactivated, not just the field
        // restored; onResume then applies the same mode again.
        switchMode(TouchMode.values()[savedInstanceState.getInt("mTouchMode")]);

        mControlPanel.onRestoreInstanceState(savedInstanceState);
        mGamepadBar.onRestoreInstanceState(savedInstanceState);

        super.onRestoreInstanceState(savedInstanceState);
    }

    private void showHintsDialog(boolean isShowChkbox) {
        Bundle b = new Bundle();
        b.putBoolean("CHKBOX_SHOW", isShowChkbox);
        // The bundle reaches onPrepareDialog, where the welcome dialog binds it.
        showDialog(R.id.DIALOG_SESSION_WELCOME, b);
    }

    /**
     * Toggles between the two modes; any mode other than gesture leads to gesture mode.
     */
    private void switchMode() {
        if (mTouchMode == TouchMode.GESTURE_MODE) {
            switchMode(TouchMode.GAMEPAD_MODE);
        } else {
            // TouchMode.GAMEPAD_MODE or others
            switchMode(TouchMode.GESTURE_MODE);
        }
    }

    /**
     * Gesture mode activates the control panel, deactivates the gamepad bar and reinstalls the
     * generic motion listener; gamepad mode does the reverse for the two components. Any other
     * mode only records the value.
     */
    private void switchMode(TouchMode mode) {
        switch (mode) {
        case GESTURE_MODE: {
            mControlPanel.activate();
            mGamepadBar.deactivate();
            mMainLayout.setOnGenericMotionListener(mMotionSupport);
            break;
        }
        case GAMEPAD_MODE: {
            mGamepadBar.activate();
            mControlPanel.deactivate();
            break;
        }
        default:
            break;
        }
        mTouchMode = mode;
        // commit writes the preference synchronously, so the saved mode is on disk before this
        // returns.
        mSettings.edit().putInt("SP_KEY_TOUCH_MODE", mTouchMode.ordinal()).commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back is consumed by the first component that handles it: hotkey bar, gamepad bar, then a
        // shown control panel; only if none does is the quit dialog shown.
        if (mSoftkeyboard.hideHotkey()) {
        } else if (mGamepadBar.onBackPressed()) {
        } else if (mControlPanel.isShown() && mControlPanel.hideControlPanel()) {
        } else {
            showDialog(R.id.DIALOG_QUIT_CONFIRM);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The observer needs the window, so it starts only once the activity is attached and stops
        // before detaching.
        mWindowSizeObserver.onAttachedToWindow(this);
    }

    @Override
    public void onDetachedFromWindow() {
        mWindowSizeObserver.onDetachedFromWindow();
        super.onDetachedFromWindow();
    }

    class WaitConnectThread extends AsyncTask<Handler, Void, Integer> {

        @Override
        protected Integer doInBackground(Handler... params) {
            // Blocks this background thread until the native session reports a status.
            return JNILib.nativeSessionStatusWait();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                // A status of -2 gives RESULT_OK; every other value gives RESULT_CANCELED.
                setResult(result == -2 ? RESULT_OK
                        : RESULT_CANCELED);
                finish();
            }
        }

    };

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Trackball events go to the trackball support first and fall back to the default handling
        // only when it returns false.
        return mTrackballSupport.onTrackballEvent(event) || super.onTrackballEvent(event);
    }
}
