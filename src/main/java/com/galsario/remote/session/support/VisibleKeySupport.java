/*
 * Shows key activity on a view by marking it selected on key down and clearing the selection on
 * key up, then lets the wrapped listener decide whether the event is consumed.
 */
package com.galsario.remote.session.support;

import android.view.KeyEvent;
import android.view.View;

public class VisibleKeySupport extends KeySupportWrapper {
    private final static boolean DEBUG = false;
    private final static String TAG = "IRISView";

    private View mTargetView;

    public VisibleKeySupport() {
        super();
    }

    public VisibleKeySupport(View.OnKeyListener target) {
        super(target);
    }

    public VisibleKeySupport(View.OnKeyListener target, View view) {
        super(target);
        setView(view);
    }

    public void setView(View view) {
        mTargetView = view;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // mTargetView must be set, through setView or the two-argument constructor, before any
        // down or up event arrives; other actions leave the view untouched.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                mTargetView.setSelected(true);
                break;
            case KeyEvent.ACTION_UP:
                mTargetView.setSelected(false);
                break;
        }
        return super.onKey(v, keyCode, event);
    }
}
