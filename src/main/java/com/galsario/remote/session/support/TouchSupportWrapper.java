package com.galsario.remote.session.support;

import android.view.MotionEvent;
import android.view.View;

/**
 * Passes touch events to an optional target; with no target they are reported as not consumed.
 */
public class TouchSupportWrapper implements View.OnTouchListener {
    private View.OnTouchListener mTarget;

    public TouchSupportWrapper() {
    }

    public TouchSupportWrapper(View.OnTouchListener target) {
        mTarget = target;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mTarget!=null? mTarget.onTouch(v, event) : false;
    }
}
