/*
 * Turns touches on the hotkey panel's keys into remote keyboard events and redraw notices.
 * HotkeyPanel passes each MotionEvent and the touched view's id to onKeyPress. updateKeyStatus
 * looks up that key's code array and pressed flag in the shared HotkeyModel, changes the flag,
 * tells every registered observer through invalidView, and sends codes through JNILib with action
 * 1 for press and 2 for release. Shift, ctrl, alt/opt and cmd latch across touches until they are
 * pressed again or cleared by releasePressedKey, which several release paths and the panel call.
 */
package com.galsario.remote.hotkey;

import android.database.Observable;
import android.view.MotionEvent;

import com.galsario.remote.JNILib;
import com.galsario.remote.pad.thd.R;

import java.util.Iterator;
import java.util.Observer;

/**
 * Observer storage comes from android.database.Observable, whose registerObserver throws on a null
 * or an already registered observer; invalidView reads its protected mObservers list directly.
 */
public class HotkeyController extends Observable{
	
	/**
	 * Message sent to observers: keyId is a view id, either a key image whose pressed look follows
	 * isVisible or a bar whose visibility does.
	 */
	public static class HotkeyStatus{
		public int keyId;
		public boolean isVisible;
		public HotkeyStatus(int keyId,boolean isVisible){
			this.keyId=keyId;
			this.isVisible=isVisible;
		}
		
	}

    static final String TAG = "HotKey";
    static final boolean DEBUG = false;

	public void onKeyPress(HotkeyModel model, MotionEvent event, int keyId) {
		updateKeyStatus(model, event, keyId);
	}
	
	/**
	 * Notifies observers synchronously in registration order; the Observable argument is always
	 * null, so observers must rely on the HotkeyStatus alone.
	 */
	private void invalidView(int keyID,boolean isVisible){
		for(Iterator<Observer> iter = mObservers.iterator(); iter.hasNext();) {
			Observer observer = iter.next();
			observer.update(null,new HotkeyStatus(keyID, isVisible));
		}		
	}
	
	/**
	 * Only ACTION_DOWN and ACTION_UP change anything; other masked actions such as ACTION_MOVE
	 * match neither branch. A null code array from the model is allowed because sendKeyEvent skips
	 * it.
	 */
	private void updateKeyStatus(HotkeyModel model, MotionEvent event, int keyId) {
		int[] keyCode;
		keyCode = model.getKeyCode(keyId);
		int eventAction = event.getActionMasked();
		if (  eventAction == MotionEvent.ACTION_DOWN) {
			switch (keyId) {
			case R.id.key_shift:
			case R.id.key_ctrl:
			case R.id.key_alt_or_opt:
			case R.id.key_cmd:
				// Modifier keys toggle on each press
				boolean isPressed = !model.getKeyStatus(keyId);
				model.setKeyStatus(keyId, isPressed);
				invalidView(keyId, isPressed);
				// Example: the first press latches shift and sends its codes with action 1; the
				// next press unlatches it and sends them with action 2.
				sendKeyEvent(isPressed ? 1 : 2, keyCode);
				break;
			// The keyboard key only shows as pressed here; its real work happens on ACTION_UP.
			case R.id.key_keyboard:
				invalidView(keyId,true);
				break;
			// These two keys send nothing on press; their single native event goes out on release.
			case R.id.key_cmd_l:
			case R.id.key_ctrl_alt_del:
				model.setKeyStatus(keyId, true);
				invalidView(keyId, true);
				break;
			// Ordinary keys are held only while touched: down here, up in the ACTION_UP default
			// branch.
			default:
				model.setKeyStatus(keyId, true);
				invalidView(keyId, true);
				sendKeyEvent(1, keyCode);
				break;
			}
		} else if ( eventAction == MotionEvent.ACTION_UP) {
			switch (keyId) {
			// Latched modifiers ignore release because their state already changed on press.
			case R.id.key_shift:
			case R.id.key_ctrl:
			case R.id.key_alt_or_opt:
			case R.id.key_cmd:

				break;
			// Modifiers are released after tab unless alt/opt is latched, so with alt/opt latched,
			// repeated tab presses keep it down until it is pressed again or released elsewhere.
			case R.id.key_tab:
				model.setKeyStatus(keyId, false);
				invalidView(keyId, false);
				sendKeyEvent(2, keyCode);
				if(!model.getKeyStatus(R.id.key_alt_or_opt))
					releasePressedKey(model);
				break;
			case R.id.key_del:

				model.setKeyStatus(keyId, false);
				invalidView(keyId, false);
				// With ctrl and alt both latched, the same event as the ctrl_alt_del key follows
				// the del release. Latched modifiers are released either way.
				if (model.getKeyStatus(R.id.key_ctrl)
						&& model.getKeyStatus(R.id.key_alt_or_opt)) {
					sendKeyEvent(2, keyCode);
					JNILib.nativeSendKeyboardEvent(66, 1);
				} else {
					sendKeyEvent(2, keyCode);
				}

				releasePressedKey(model);

				break;
			// Bar switching keys send nothing to the remote side; here the common bar is removed
			// and the combo bar shown. The function and direction keys below switch between the
			// combo bar and their own bar the same way.
			case R.id.key_common_more:
				invalidView(keyId, false);
				invalidView(R.id.hotkeybar_combo, true);
				invalidView(R.id.hotkeybar_common, false);
				break;
			case R.id.key_keyboard:
				// Clears latched modifiers; the false notice that follows makes the panel hide the
				// soft input and itself.
				releasePressedKey(model);
				invalidView(keyId, false);

				break;
			case R.id.key_cmd_l:
				model.setKeyStatus(keyId, false);
				invalidView(keyId, false);
				JNILib.nativeSendKeyboardEvent(66, 2);
				break;
			case R.id.key_ctrl_alt_del:
				model.setKeyStatus(keyId, false);
				invalidView(keyId, false);
				JNILib.nativeSendKeyboardEvent(66, 1);
				break;
			case R.id.key_combo_back:
				invalidView(keyId, false);
				invalidView(R.id.hotkeybar_combo, false);
				invalidView(R.id.hotkeybar_common, true);
				break;
			case R.id.key_function:
				invalidView(keyId, false);
                invalidView(R.id.hotkeybar_combo, false);
                invalidView(R.id.hotkeybar_function, true);
				break;
			case R.id.key_function_back:
				invalidView(keyId, false);
				invalidView(R.id.hotkeybar_combo, true);
				invalidView(R.id.hotkeybar_function, false);
				break;
			case R.id.key_direction:
				invalidView(keyId, false);
                invalidView(R.id.hotkeybar_combo, false);
                invalidView(R.id.hotkeybar_direction, true);
				break;
			case R.id.key_direction_back:
				invalidView(keyId, false);
				invalidView(R.id.hotkeybar_combo, true);
				invalidView(R.id.hotkeybar_direction, false);
				break;
			default:
				model.setKeyStatus(keyId, false);
				invalidView(keyId,false);
				sendKeyEvent(2, keyCode);
				break;
			}
		}
	}
	
	/**
	 * Checks shift, ctrl, cmd and alt/opt in that order; each latched one is cleared, redrawn and
	 * sent with action 2, while unlatched ones send nothing, so a second call sends nothing.
	 */
	public void releasePressedKey(HotkeyModel model) {
		if (model.getKeyStatus(R.id.key_shift)) {
			model.setKeyStatus(R.id.key_shift, false);
			invalidView(R.id.key_shift, false);
			sendKeyEvent(2,
					model.getKeyCode(R.id.key_shift));
		}
		if (model.getKeyStatus(R.id.key_ctrl)) {
			model.setKeyStatus(R.id.key_ctrl, false);
			invalidView(R.id.key_ctrl, false);
			sendKeyEvent(2,
					model.getKeyCode(R.id.key_ctrl));
		}
		if (model.getKeyStatus(R.id.key_cmd)) {
			model.setKeyStatus(R.id.key_cmd, false);
			invalidView(R.id.key_cmd, false);
			sendKeyEvent(2,
					model.getKeyCode(R.id.key_cmd));
		}
		if (model.getKeyStatus(R.id.key_alt_or_opt)) {
			model.setKeyStatus(R.id.key_alt_or_opt, false);
			invalidView(R.id.key_alt_or_opt, false);
			sendKeyEvent(2,
					model.getKeyCode(R.id.key_alt_or_opt));
		}
	}
	
	/**
	 * Sends one native event per code in array order with the same action, for release as well as
	 * press; a null or empty array sends nothing.
	 */
	private void sendKeyEvent(int action, int[] keyCode) {
		if(keyCode != null){
			int len = keyCode.length;
			for(int i=0; i<len; i++) {
				JNILib.nativeSendKeyboardEvent(action,keyCode[i]);
			}
		}
	}

}
