/*
 * Center button of the editor screen: a click opens the add-widget dialog, and while a widget is
 * dragged it becomes a delete target that removes the widget dropped on it. setParentView must be
 * called before any drag ends, because the end of a drag clears the background's selection through
 * mParentView.
 */
package com.galsario.remote.gamepad.editor;

import android.content.Context;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galsario.remote.gamepad.dialog.GamepadWidgetAddDialog;
import com.galsario.remote.pad.thd.R;

/**
 * Class Purpose: define the view on the editor screen that allows users to
 * add a new widget, or delete a widget dropped onto it
 */
public class EditorButtonAdd extends ImageView implements View.OnClickListener  {
    private static final boolean DEBUG = false;
    private static final String TAG = "Gamepad";

    private EditorBackgroundView mParentView;

    private final Editor mEditor;
    private GamepadWidgetAddDialog mAddDialog;

    public EditorButtonAdd(Context context, Editor editor) {
        super(context);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(layoutParams);
        setImageResource(R.drawable.gamepad_editor_ic_add_selector);

        mEditor = editor;

        setOnClickListener(this);
    }

    public void setParentView(EditorBackgroundView parentView) {
        mParentView = parentView;
    }

    @Override
    public void onClick(View v) {
        // The dialog is built on the first click and reused for every later click.
        if (mAddDialog == null) {
            mAddDialog = new GamepadWidgetAddDialog(getContext(), mEditor);
        }

        mAddDialog.show();
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        final int act = event.getAction();
        
        switch (act) {
        case DragEvent.ACTION_DRAG_ENTERED:
            setSelected(true);
            break;
        case DragEvent.ACTION_DRAG_ENDED:
            setImageResource(R.drawable.gamepad_editor_ic_add_selector);
            mParentView.setSelected(false);
            break;
        case DragEvent.ACTION_DRAG_EXITED:
            setSelected(false);
            break;
        // At the start of every drag the icon switches to the delete image, and DRAG_ENDED
        // switches it back to the add image.
        case DragEvent.ACTION_DRAG_STARTED:
            setImageResource(R.drawable.gamepad_editor_ic_delete_selector);
            setSelected(false);
            break;
        case DragEvent.ACTION_DROP:
            // The local state is the EditorWidget that passed itself to startDrag when its drag
            // began.
            mEditor.deleteWidget((EditorWidget) event.getLocalState());
            break;
        }
        // Returning true for every action, DRAG_STARTED included, keeps this view receiving the
        // later events of the drag.
        return true;
    }
}
