/*
 * Root layout that hands its input-method connection to the attached Softkeyboard instead of
 * creating its own.
 */
package com.galsario.remote.player;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.RelativeLayout;

import com.galsario.remote.hotkey.Softkeyboard;

public class TopRelativeLayout extends RelativeLayout {
	private Softkeyboard mSoftkeyboard;

	public void setSoftkeyboard(Softkeyboard softkeyboard) {
		mSoftkeyboard = softkeyboard;
	}

	public TopRelativeLayout(Context context) {
		super(context);
	}
	/**
	 * setSoftkeyboard must be called before the input method asks for a connection.
	 */
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		return mSoftkeyboard.getInputConnection(this, outAttrs);
	}
}
