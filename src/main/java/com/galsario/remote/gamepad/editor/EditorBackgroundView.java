package com.galsario.remote.gamepad.editor;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Class Purpose: define the view shown on the gamepad editor screen
 * The view consumes all touch input events and highlights itself when selected
 */
public class EditorBackgroundView extends RelativeLayout {
    private static final boolean DEBUG = false;
    private static final String TAG = "Gamepad";

    /**
     * Both colors carry alpha 0x7f, so the background is about half transparent in either state.
     */
    private static final int COLOR_HIGHLIGHT = 0x7fffc04c;
    private static final int COLOR_NORMAL = 0x7f333333;

    public EditorBackgroundView(Context context) {
        super(context);

        StateListDrawable background = new StateListDrawable();
        ColorDrawable highlight = new ColorDrawable(COLOR_HIGHLIGHT);
        ColorDrawable normal = new ColorDrawable(COLOR_NORMAL);
        // The selected state must be added before the plain enabled one, because the first
        // matching state set wins and the highlight would never show otherwise.
        background.addState(ENABLED_SELECTED_STATE_SET, highlight);
        background.addState(ENABLED_STATE_SET, normal);
        setBackgroundDrawable(background);

        setOnTouchListener(mOnTouchListener);

        setFocusable(true);
        setFocusableInTouchMode(true);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
    }

    /**
     * Puts back the touch-swallowing listener installed in the constructor, after something else
     * has replaced it.
     */
    public void resumeOnTouchListener () {
        setOnTouchListener(mOnTouchListener);
    }

    /**
     * This listener consumes all touch events while the editor is shown
     */
    private OnTouchListener mOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true marks every touch as handled, so it stops at this view.
            return true;
        }
    };
}
