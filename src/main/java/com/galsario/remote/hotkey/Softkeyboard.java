/*
 * Feeds soft keyboard input to the remote side and owns the hotkey panel shown alongside it.
 * getInputConnection gives the view a BaseInputConnection whose key events, committed text and
 * deletions are turned into JNILib keyboard events here. When a modifier is latched on the visible
 * panel, a single committed letter or space is sent as a key press so it combines with that
 * modifier, and latched modifiers are released after each sent key or such commit. toggleHotkey
 * and hideHotkey show or hide the input method and the panel together, and onKey turns up and down
 * arrow presses into wheel scrolling.
 */
package com.galsario.remote.hotkey;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.galsario.remote.JNILib;

/*
 * Softkeyboard.java
 * Provide InputConnection to process Soft Keyboard
 */
public class Softkeyboard implements View.OnKeyListener {
    private static final String TAG = "IRISView";
    private static final boolean DEBUG = false;

    private Context mContext;
    private View mParentView;

    private HotkeyPanel mHotkeyPanel;

    /**
     * The panel is created once here and reused by every show and hide.
     */
    public Softkeyboard(Context context, View parentView, int serverType) {
        mContext = context;
        mParentView = parentView;
        mHotkeyPanel = new HotkeyPanel(mContext, mParentView, serverType);
    }

    /**
     * Shows the input method for v, or for the parent view when v is null; the hide path always
     * uses the parent's window token.
     */
    public void toggleHotkey(View v) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mHotkeyPanel.isShown()) {
            imm.hideSoftInputFromWindow(mParentView.getWindowToken(), 0);
            mHotkeyPanel.hide();
        } else {
            imm.showSoftInput(v != null ? v : mParentView, 0);
            mHotkeyPanel.show();
        }
    }

    /**
     * Returns true only when the panel was shown and has now been hidden along with the input
     * method.
     */
    public boolean hideHotkey() {
        boolean isNeedBack = false;
        if (mHotkeyPanel.isShown()) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mParentView.getWindowToken(), 0);
            mHotkeyPanel.hide();
            isNeedBack = true;
        }
        return isNeedBack;
    }

    public boolean sendKeyEvent(KeyEvent event) {
        boolean bNeedReleaseHotKey = false;
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        int unicode = event.getUnicodeChar();
        boolean bConvert = false;
        
        // Enter and tab always go as raw key codes; other keys go raw when shift, alt or sym is
        // down.
        switch(keyCode) {
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_TAB:
            bConvert = true;
            break;
        default:
            if(event.isShiftPressed() || event.isAltPressed() || event.isSymPressed()) {
                bConvert = true;
            }
            break;
        }
        
        // Raw codes use action + 1, so ACTION_DOWN 0 becomes 1 and ACTION_UP 1 becomes 2, matching
        // the press and release actions in HotkeyController; keys with no character, unicode 0,
        // also take this path. Example: tab down sends (1, KEYCODE_TAB).
        if(bConvert || unicode == 0){
            JNILib.nativeSendKeyboardEvent(action + 1, keyCode);
            bNeedReleaseHotKey = true;
        } else if (action == KeyEvent.ACTION_UP) {
            JNILib.nativeSendKeyboardEvent(64, unicode);
            bNeedReleaseHotKey = true;
        }
        if (bNeedReleaseHotKey && isCommonHotkeyPressed()) {
            releaseHotkey();
        }

        // Every event is reported handled, including character downs that were dropped.
        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN))
        {
            // Scroll amount goes into the high word of the wheel parameter
            // KEYCODE_DPAD_UP 19 gives delta -0.5 and amount -250, and KEYCODE_DPAD_DOWN 20 gives
            // +0.5 and +250. Shifted, 250 becomes 0x00FA0000.
            float delta = keyCode - 19.5f;
            int result = ((int) (delta * 500)) << 16;
            // Widening to long sign-extends, so the up case stays negative: -250 shifted is
            // 0xFF060000 as an int and a negative long.
            result = (result & 0xffff0000);
            long wValue = result;

            JNILib.nativeSendMouseEventX(11, 0, wValue);
        }
        // Returning false lets the view's normal key handling run too, even for arrows just sent
        // as scrolling.
        return false;
    }

    public InputConnection getInputConnection(View targetView, EditorInfo outAttrs) {
        outAttrs.inputType = EditorInfo.TYPE_CLASS_TEXT;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        // fullEditor false runs the base connection in dummy mode with its own local editable.
        return new BaseInputConnection(targetView , false){
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                return Softkeyboard.this.sendKeyEvent(event);
            }

            @Override
            public boolean reportFullscreenMode(boolean enabled) {
                return false;
            }

            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                int len = text.length();
                // A single char with a latched modifier is sent as a key press so the remote side
                // combines them. Example: 'C' lowers to 'c' (99), and 99 - 68 is 31, KEYCODE_C.
                if(isCommonHotkeyPressed() && len == 1){
                    char ch = Character.toLowerCase(text.charAt(len-1));
                    if('a' <= ch && ch <= 'z') {
                        // 'a' - 68 == KeyEvent.KEYCODE_A
                        JNILib.nativeSendKeyboardEvent(1, ch - 68);
                        JNILib.nativeSendKeyboardEvent(2, ch - 68);
                    } else if(ch == ' ') {
                        JNILib.nativeSendKeyboardEvent(1, KeyEvent.KEYCODE_SPACE);
                        JNILib.nativeSendKeyboardEvent(2, KeyEvent.KEYCODE_SPACE);
                    } else {
                        // Other chars go as action 64 with the char value, then modifiers are
                        // released once.
                        JNILib.nativeSendKeyboardEvent(64, ch);
                    }
                    releaseHotkey();
                } else {
                    // Without a latched modifier every code point is sent, joining surrogate pairs
                    // so a character outside the basic plane is one event; empty text sends
                    // nothing.
                    for(int i=0; i<len;){
                        int codePoint = Character.codePointAt(text, i);
                        i += Character.charCount(codePoint);
                        JNILib.nativeSendKeyboardEvent(64, codePoint);
                    }
                }
                return true;

            }

            @Override
            public boolean deleteSurroundingText(int leftLength, int rightLength) {
                // Only left deletions reach the remote side, one DEL down and up per char;
                // rightLength only reaches the local editable through super.
                for(int i=0; i<leftLength; i++){
                    JNILib.nativeSendKeyboardEvent(1, KeyEvent.KEYCODE_DEL);
                    JNILib.nativeSendKeyboardEvent(2, KeyEvent.KEYCODE_DEL);
                }
                return super.deleteSurroundingText(leftLength, rightLength);
            }
        };
    }

    /**
     * False whenever the panel is hidden, whatever the model holds.
     */
    public boolean isCommonHotkeyPressed() {
        return mHotkeyPanel.isShown() && mHotkeyPanel.isCommonHotkeyPressed();
    }

    public void releaseHotkey() {
        if (mHotkeyPanel.isShown()) {
            mHotkeyPanel.releaseHotkey();
        }
    }
}
