/*
 * Edit text for the gamepad editor that gives up focus when back is pressed while it is focused,
 * and stays out of drag and drop; all three constructors end in the last one, which installs the
 * view as its own key listener.
 */
package com.galsario.remote.gamepad.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Class Purpose: edit text used in the gamepad editor
 * It drops focus on the back key and does not accept drag events
 */
public class EditorEditText extends EditText implements View.OnKeyListener  {
    private static final boolean DEBUG = false;
    private static final String TAG = "Gamepad";
    
    public EditorEditText(Context context) {
        this(context, null);
    }

    public EditorEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnKeyListener(this);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && v.hasFocus()) {
            v.clearFocus();
        }

        // Returning false leaves the back key unconsumed, so normal back handling still runs after
        // focus is cleared.
        return false;
    }

    @Override
    public boolean dispatchDragEvent(DragEvent event) {
        // Returning false for DRAG_STARTED tells the framework this view does not take the drag,
        // so it gets no later events for that drag.
        if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
            return false;
        }

        return super.dispatchDragEvent(event);
    }
}
