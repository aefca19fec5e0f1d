/*
 * Hosts the hotkey keys in a popup window and keeps them in step with HotkeyController. The
 * constructor inflates the layout for the server type, registers the panel as the controller's
 * observer and walks the view tree so every HotkeyImage gets its codes, an unpressed status in
 * HotkeyModel and the shared touch listener. Touches go to the controller, which calls back update
 * to redraw keys or switch bars. show and hide create and dismiss the popup, and hide first
 * releases latched modifiers.
 */
package com.galsario.remote.hotkey;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.galsario.remote.pad.thd.R;

import java.util.Observable;
import java.util.Observer;

public class HotkeyPanel implements Observer {

    static final String TAG = "HotKey";
    static final boolean DEBUG = false;

    private View mHotkeyView;
    private HotkeyModel mHotkeyModel;
    private HotkeyController mHotkeyController;
    private PopupWindow mHotkeyPopWin;

    private Context mContext;
    private View mParentView;

    /**
     * Returns true for every event so the view keeps receiving the MOVE and UP that follow the
     * DOWN it consumed.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int keyId = v.getId();
            mHotkeyController.onKeyPress(mHotkeyModel, event, keyId);

            return true;

        }

    };

    public HotkeyPanel(Context context, View parentView, int serverType) {
        mContext = context;
        // serverType 3 selects the mac layout; any other value uses the default one.
        int layoutId = serverType == 3 ? R.layout.hotkey_panel_mac : R.layout.hotkey_panel;
        mHotkeyView = ((Activity) mContext).getLayoutInflater().inflate(layoutId, null);
        mHotkeyModel = new HotkeyModel(serverType);
        mHotkeyController = new HotkeyController();
        mHotkeyController.registerObserver(this);
        mParentView = parentView;
        init();
    }

    private void init() {
        findAndInitViews(mHotkeyView);
    }

    /**
     * Depth-first walk; ViewGroup is tested first and HotkeyImage, an ImageView, is a leaf, so
     * keys nested at any depth are found.
     */
    private void findAndInitViews(View parentView) {
        int childCount = 0;
        try {
            if (parentView instanceof ViewGroup) {
                childCount = ((ViewGroup) parentView).getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = ((ViewGroup) parentView).getChildAt(i);
                    findAndInitViews(child);
                }
            } else if (parentView instanceof HotkeyImage) {
                int keyID = parentView.getId();

                mHotkeyModel.setKeyCode(keyID, ((HotkeyImage) parentView).getKeyCode());
                mHotkeyModel.setKeyStatus(keyID, false);
                parentView.setOnTouchListener(mOnTouchListener);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The guard keeps a notification without data from reaching the cast below.
        if (data == null) {
            return;
        }
        int keyId = ((HotkeyController.HotkeyStatus) data).keyId;
        boolean isVisible = ((HotkeyController.HotkeyStatus) data).isVisible;

        View v = mHotkeyView.findViewById(keyId);
        
        // Key images show latched or held state through their pressed look; other ids are bars
        // that are shown or removed from layout.
        if( v instanceof HotkeyImage) {
            v.setPressed(isVisible);
        } else {
            v.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        
        if (keyId == R.id.key_keyboard) {
            /** keyboard key released: hide the soft input and the panel */
            if (!((HotkeyController.HotkeyStatus) data).isVisible) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mParentView.getWindowToken(), 0);        
                hide();
            }
        }

    }

    public boolean isShown() {
        // True from show until hide, judged by the popup reference rather than by whether the
        // window is still on screen.
        return mHotkeyPopWin != null;
    }

    public void show() {
        // A new popup is built on every call, spanning the full width at content height, at the
        // top left of the parent's window.
        mHotkeyPopWin = new PopupWindow(mHotkeyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    
        mHotkeyPopWin.showAtLocation(mParentView, Gravity.TOP | Gravity.LEFT, 0, 0);
    }

    public void hide() {
        if (mHotkeyPopWin != null) {
            // Modifiers are released before dismissing so the remote side does not keep them held;
            // clearing the field makes a second hide do nothing.
            releaseHotkey();
            mHotkeyPopWin.dismiss();
            mHotkeyPopWin = null;
        }
    }

    public void releaseHotkey() {
        mHotkeyController.releasePressedKey(mHotkeyModel);
    }

    /**
     * True when any of the four latching modifiers is latched; Softkeyboard uses it to decide
     * whether typed text should combine with them.
     */
    public boolean isCommonHotkeyPressed() {
        return mHotkeyModel.getKeyStatus(R.id.key_shift) || mHotkeyModel.getKeyStatus(R.id.key_ctrl)
                || mHotkeyModel.getKeyStatus(R.id.key_cmd) || mHotkeyModel.getKeyStatus(R.id.key_alt_or_opt);
    }

}
