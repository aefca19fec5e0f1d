/*
 * A key image carrying the codes it sends, read once at inflation from the keycode attribute's
 * integer array and handed by HotkeyPanel to HotkeyModel.
 */
package com.galsario.remote.hotkey;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galsario.remote.pad.thd.R;

public class HotkeyImage extends ImageView {
    static final boolean DEBUG = false;
    static final String TAG = "HotKey";

	private int[] mKeyCode = {};
	
	public HotkeyImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HotkeyImage);
		// -1 marks an absent attribute; mKeyCode then stays empty, so the key sends no codes.
		int arrRes = ta.getResourceId(R.styleable.HotkeyImage_keycode, -1);
		if(arrRes != -1){
			mKeyCode = context.getResources().getIntArray(arrRes);
		}
		ta.recycle();
	}
	
	public int[] getKeyCode(){
		return mKeyCode;
	}
}
