/*
 * Generic-motion listener that passes each event on to an optional wrapped listener and reports
 * the event as unhandled, returning false, when no listener was supplied.
 */
package com.galsario.remote.session.support;

import android.view.MotionEvent;
import android.view.View;

public class MotionSupportWrapper implements View.OnGenericMotionListener {
    private View.OnGenericMotionListener mTarget;

    public MotionSupportWrapper() {
    }

    public MotionSupportWrapper(View.OnGenericMotionListener target) {
        mTarget = target;
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        return mTarget!=null? mTarget.onGenericMotion(v, event) : false;
    }
}
