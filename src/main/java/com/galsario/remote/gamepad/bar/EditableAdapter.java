/*
 * Adapter whose items can be removed, moved, or inserted at given positions.
 */
package com.galsario.remote.gamepad.bar;

import android.view.View;
import android.widget.Adapter;

public interface EditableAdapter extends Adapter {
    public void removeView(View view, int position);

    public void moveView(View view, int from, int to);
    public void addItem(Object item, int position);
}
