/*
 * A full-area view that sends key events to its key listener before the input method sees them,
 * hands input-connection creation to a soft keyboard object, and paints a translucent red tint
 * while selected.
 */
package com.galsario.remote.gamepad.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.galsario.remote.hotkey.Softkeyboard;

public class GameBackgroundView extends View {

	private View.OnKeyListener mOnKeyPreImeListener;
	private Softkeyboard mSoftKeyboard;
	
	private int mDefaultColor = Color.TRANSPARENT;
	private int mHighlightColor = Color.argb(128, 255, 0, 0);
	
	public GameBackgroundView(Context context) {
		this(context, null);
	}
	
	public GameBackgroundView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GameBackgroundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundColor(mDefaultColor);
	}

	/**
	 * The listener stored by setOnKeyListener gets each key before any input method does.
	 * Returning true consumes the key there; otherwise the default pre-IME handling runs. A
	 * listener must be set before keys arrive.
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		
		if (mOnKeyPreImeListener.onKey(this, keyCode, event)) {
			return true;
		}
		
		return super.onKeyPreIme(keyCode, event);
	}
	
	/**
	 * Keeps the listener for pre-IME dispatch as well as registering it normally, so one listener
	 * sees keys on both paths.
	 */
	@Override
	public void setOnKeyListener(View.OnKeyListener l) {
		mOnKeyPreImeListener = l;
		super.setOnKeyListener(l);
	}
	
	public void setSoftKeyboard(Softkeyboard kbd) {
		mSoftKeyboard = kbd;
	}

	/**
	 * An alpha of 128 of 255 gives a roughly half-transparent red while selected; deselecting
	 * restores the transparent default.
	 */
	@Override
	public void setSelected(boolean selected) {
		setBackgroundColor(selected ? mHighlightColor : mDefaultColor);
		super.setSelected(selected);
	}
	
	/**
	 * Delegates to the soft keyboard given through setSoftKeyboard, which must be set before the
	 * input method asks for a connection.
	 */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		return mSoftKeyboard.getInputConnection(this, outAttrs);
	}
}
