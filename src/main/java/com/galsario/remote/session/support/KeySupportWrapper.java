/*
 * Base key listener that hands each key event to an optional wrapped listener and returns false
 * when none was given, so subclasses can chain handlers.
 */
package com.galsario.remote.session.support;

import android.view.KeyEvent;
import android.view.View;

public class KeySupportWrapper implements View.OnKeyListener {
    private View.OnKeyListener mTarget;

    public KeySupportWrapper() {
    }

    public KeySupportWrapper( View.OnKeyListener target ) {
        mTarget = target;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return mTarget!=null? mTarget.onKey(v, keyCode, event) : false;
    }
}
