/*
 * Hosts one button or joystick view inside a bordered frame that the editor can drag, re-anchor
 * and edit. Every touch goes to a GestureDetector: a down stores the grab point, a scroll installs
 * the background drag listener and starts a drag with this widget as local state, and a long press
 * opens the widget's edit dialog. The background listener hides the widget during the drag, and on
 * drop onPositionUpdate turns the drop point into parent-edge rules and margins. setWidgetInfo
 * must run first, because it builds the child and the DialogHolder that applyWidgetInfo,
 * getWidgetInfo and the long press use.
 */
package com.galsario.remote.gamepad.editor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galsario.remote.gamepad.DefaultButtonActorFactory;
import com.galsario.remote.gamepad.GameButton;
import com.galsario.remote.gamepad.GamepadUtil;
import com.galsario.remote.gamepad.IGamepadDevice;
import com.galsario.remote.gamepad.JoystickView;
import com.galsario.remote.gamepad.dialog.GamepadWidgetEditDialog;
import com.galsario.remote.gamepad.dialog.GamepadWidgetJoystickEditDialog;
import com.galsario.remote.gamepad.profile.dao.ButtonInfo;
import com.galsario.remote.gamepad.profile.dao.JoystickInfo;
import com.galsario.remote.gamepad.profile.dao.WidgetInfo;
import com.galsario.remote.pad.thd.R;

/**
 * Class Purpose: host either a gamepad button or joystick. The class provides
 * necessary responses to gesture and dialog management for the application
 * to provide an interactive experience in the gamepad editing mode.
 */
public class EditorWidget extends FrameLayout {
    private static final boolean DEBUG = false;
    private static final String TAG = "Gamepad";

    private View mChildView;            // button or joystick view
    private EditorBackgroundView mParentView;
    private DialogHolder mDialogHolder;       // show and retrieve data from Dialog UI
    /**
     * Grab point in this widget's coordinates from the last down; it keeps the finger's offset
     * both in the drag shadow and when the dropped widget is placed.
     */
    private PointF mTouchPoint;

    /**
     * Listener on the entire screen for the corresponding widget
     * This listener will be triggered during the drag event
     */
    private final OnDragListener mOnDragListener = new WidgetBackgroundOnDragListener();

    private final GestureDetector.OnGestureListener mOnGestureListener = new WidgetGestureListener();
    private final GestureDetector mGestureDetector;

    public EditorWidget(Context context, EditorBackgroundView parentView, View childView) {
        super(context);

        mGestureDetector = new GestureDetector(context, mOnGestureListener);
        if (parentView != null) setParentView(parentView);
        if (childView != null) setChildView(childView);

        // draw the editor border over the hosted widget
        setForeground(getResources().getDrawable(R.drawable.gamepad_editor_widget_border));
    }

    protected EditorWidget(Context context) {
        this(context, null, null);
    }

    public void setParentView(EditorBackgroundView parentView) {
        mParentView = parentView;
    }

    public void setChildView(View childView) {
        if (childView != null) {
            mChildView = childView;

            // use the childView's layout parameter to ensure the consistency in the layout
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) childView.getLayoutParams();
            // The frame takes the child's own RelativeLayout.LayoutParams object, so the child
            // must already carry that type. The rules and margins written by onPositionUpdate then
            // live on this object.
            setLayoutParams(layoutParams);
            // the child fills this frame; its own margins would shift it inside
            addView(childView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

    } // End of setChildView()

    /**
     * Must run before applyWidgetInfo, getWidgetInfo or a long press, all of which use mDialogHolder.
     */
    public void setWidgetInfo(WidgetInfo widgetInfo) {
        // create the widget view; its size is applied in applyWidgetInfo()
        IGamepadDevice gamepadDevice = GamepadUtil.newWidget(
                getContext(), widgetInfo, DefaultButtonActorFactory.getInstance());
        View widgetView = gamepadDevice.getDeviceView();
        // The frame adopts the new view's layout params here, and applyWidgetInfo then resizes
        // them.
        setChildView(widgetView);

        // A button or joystick gets a binding that holds an editable info built from widgetInfo,
        // together with its own dialog; any other device type throws IllegalArgumentException.
        switch (widgetInfo.getDeviceType()) {  // which type of button to be bound
            case BUTTON:
                mDialogHolder = new ButtonDialogBinding((ButtonInfo) widgetInfo);
                break;
            case JOYSTICK:
                mDialogHolder = new JoystickDialogBinding((JoystickInfo) widgetInfo);
                break;
            default:
                throw new IllegalArgumentException("invalid widget type: " + widgetInfo.getDeviceType());
        }

        applyWidgetInfo();
    }

    public void applyWidgetInfo() {
        // Reads the holder's editable info rather than the info passed to setWidgetInfo, so dialog
        // edits take effect; DialogHolder.onFinish calls back into this method.
        final WidgetInfo widgetInfo = mDialogHolder.getWidgetInfo();

        // =========================================================================
        // resize the widget container
        // =========================================================================
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = GamepadUtil.dpToPx(widgetInfo.getWidth());
        layoutParams.height = GamepadUtil.dpToPx(widgetInfo.getHeight());
        setLayoutParams(layoutParams);

        // =========================================================================
        // set widget information on the hosted widget
        // =========================================================================
        if (widgetInfo instanceof JoystickInfo) {
            JoystickView joystickView = (JoystickView) mChildView;
            joystickView.initialize((JoystickInfo) widgetInfo);

        } else if (widgetInfo instanceof ButtonInfo) {
            GameButton button = (GameButton) mChildView;
            button.initialize((ButtonInfo) widgetInfo);
        }
    }

    public WidgetInfo getWidgetInfo() {
        // The current rules and margins, including any set by a drop, are exported into the
        // editable info first, so the returned info shows where the widget now sits.
        mDialogHolder.applyLayout((RelativeLayout.LayoutParams)getLayoutParams());
        return mDialogHolder.getWidgetInfo();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // No touch is passed on to the hosted child, so the button or joystick does not react
        // while it is being edited.
        return mGestureDetector.onTouchEvent(ev);
    }

    private class WidgetGestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            mTouchPoint = new PointF(e.getX(), e.getY());
            // Returning true is what lets the detector keep the gesture and later report a scroll
            // or long press.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            mDialogHolder.showDialog();
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The shared background gets this widget's drag listener, replacing the listener of
            // any earlier widget, and is highlighted for the drag.
            if (mParentView != null) {
                mParentView.setOnDragListener(mOnDragListener);
                mParentView.setSelected(true);
            }
            
            // This widget becomes the drag's local state, which the delete button reads on drop to
            // know which widget to remove.
            startDrag(null, new WidgetShadowBuilder(EditorWidget.this), EditorWidget.this, 0);
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
        
    } //end of class WidgetGestureListener

    /**
     * A listener on the background that moves the widget to where it is dropped
     */
    private class WidgetBackgroundOnDragListener implements OnDragListener {
        /**
         * -1 means no location has been seen since the drag last entered the background.
         */
        private float mLastX = -1;
        private float mLastY = -1;

        @Override
        public boolean onDrag(View v, DragEvent event) {
            final int act = event.getAction();
            boolean result = true;
            
            switch(act) {
                case DragEvent.ACTION_DRAG_ENTERED:
                    mLastX = -1;
                    mLastY = -1;
                    // The widget is hidden while the drag is over the background, so only its
                    // shadow shows.
                    EditorWidget.this.setVisibility(View.GONE);
                    break;
                    
                case DragEvent.ACTION_DRAG_EXITED:
                    // Leaving the background after at least one location puts the widget back at
                    // the last seen point, so it reappears there even if the drop lands on another
                    // view.
                    if (mLastX != -1 && mLastY != -1) {
                        EditorWidget.this.setVisibility(View.VISIBLE);
                        mParentView.setSelected(false);
                        onPositionUpdate(mLastX, mLastY);
                    }
                    break;
                    
                case DragEvent.ACTION_DRAG_LOCATION:
                    mLastX = event.getX();
                    mLastY = event.getY();
                    break;
                    
                case DragEvent.ACTION_DROP:
                    EditorWidget.this.setVisibility(View.VISIBLE);
                    mParentView.setSelected(false);
                    onPositionUpdate(event.getX(), event.getY());
                    break;
                default:
                    // Returning true for the other actions, DRAG_STARTED included, makes the
                    // background accept the drag and receive its later events.
                    result = true;
                    break;
            }
            
            return result;
        }
    } // End of class WidgetBackgroundOnDragListener

    private void onPositionUpdate(float x, float y) {
        if (mParentView != null) { // use the entire screen view to locate button
            // the widget is positioned by its center
            final int offset_x = getWidth() / 2;
            final int offset_y = getHeight() / 2;

            // Example: a 100x60 widget (offsets 50 and 30) grabbed at (20,10) and dropped at
            // (300,200) gets its center at (330,220); without a grab point the drop point itself
            // is the center.
            int center_x = (int) x;
            int center_y = (int) y;
            if (mTouchPoint != null) {
                // keep the offset between the grab point and the widget center
                center_x = (int) (x - (mTouchPoint.x - offset_x));
                center_y = (int) (y - (mTouchPoint.y - offset_y));
            }

            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) getLayoutParams();

            final int bg_w = mParentView.getWidth();
            final int bg_h = mParentView.getHeight();

            // distances to each edge of the parent
            int l = Math.max(0, center_x - offset_x);
            int t = Math.max(0, center_y - offset_y);
            int r = Math.max(0, bg_w - center_x - offset_x);
            int b = Math.max(0, bg_h - center_y - offset_y);

            // horizontal placement: anchor to the nearer edge
            if (r < l) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                l = 0;
            } else if (r > l) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                r = 0;
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                l = r = 0;
            }

            // vertical placement
            if (b < t) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                t = 0;
            } else if (b > t) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                b = 0;
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                t = b = 0;
            }

            // update view layout position
            layoutParams.setMargins(l, t, r, b);
            setLayoutParams(layoutParams);
        }
    }

    private class WidgetShadowBuilder extends DragShadowBuilder {
        public WidgetShadowBuilder(View v) {
            super(v);
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
            // keep the size unchanged
            super.onProvideShadowMetrics(shadowSize, shadowTouchPoint);
            if (mTouchPoint != null)
                shadowTouchPoint.set((int) mTouchPoint.x, (int) mTouchPoint.y);
        }
    } // End of class WidgetShadowBuilder

    /**
     * Pairs a widget's editable info with its edit dialog. The dialog receives the holder through
     * bind, and onFinish re-applies the edited info to this widget's size and child.
     */
    public abstract class DialogHolder {
        public abstract WidgetInfo getWidgetInfo();
        abstract void applyLayout(RelativeLayout.LayoutParams lp);
        protected abstract Dialog getDialog();

        public void showDialog() { getDialog().show(); }
        public void onFinish() { applyWidgetInfo(); }
    }

    private class JoystickDialogBinding extends DialogHolder {
        EditableJoystickInfo mData;
        GamepadWidgetJoystickEditDialog mDialog;

        /**
         * The dialog is created once per binding and rebound to the same mData before every show,
         * so all edits collect in mData.
         */
        public JoystickDialogBinding(JoystickInfo data) {
            mData = new EditableJoystickInfo(data);
            mDialog = new GamepadWidgetJoystickEditDialog(getContext());
        }

        @Override
        public void showDialog() {
            mDialog.bind(mData, this);
            super.showDialog();
        }

        @Override
        public WidgetInfo getWidgetInfo() {
            return mData;
        }

        @Override
        void applyLayout(RelativeLayout.LayoutParams lp) {
            GamepadUtil.exportWidgetLayout(lp, mData);
        }

        @Override
        protected Dialog getDialog() {
            return mDialog;
        }
    }

    private class ButtonDialogBinding extends DialogHolder {
        EditableButtonInfo mData;
        GamepadWidgetEditDialog mDialog;

        /**
         * Same pattern as the joystick binding: one dialog, rebound to the same EditableButtonInfo
         * before each show.
         */
        public ButtonDialogBinding(ButtonInfo data) {
            mData = new EditableButtonInfo(data);
            mDialog = new GamepadWidgetEditDialog(getContext());
        }

        @Override
        public void showDialog() {
            mDialog.bind(mData, this);
            super.showDialog();
        }

        @Override
        public WidgetInfo getWidgetInfo() {
            return mData;
        }

        @Override
        protected Dialog getDialog() {
            return mDialog;
        }

        @Override
        void applyLayout(RelativeLayout.LayoutParams lp) {
            GamepadUtil.exportWidgetLayout(lp, mData);
        }
    }

}
