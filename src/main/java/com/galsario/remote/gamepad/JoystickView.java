/*
 * Draws a joystick, a pad background with a movable nub, and sends touch movement to a
 * JoystickControl. initialize sizes the view from the profile, converting dp to pixels, and
 * centres the pad image with insets. It also sets up the nub image and its movement limits.
 * onTouchEvent follows one pointer by its ID. It moves the nub within the min and max radius and
 * passes the raw offset from the centre to the control, which presses or releases direction
 * buttons.
 */
package com.galsario.remote.gamepad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galsario.remote.gamepad.actor.IButtonActor;
import com.galsario.remote.gamepad.profile.dao.JoystickInfo;

@SuppressLint("ViewConstructor")
public class JoystickView extends View implements IGamepadDevice {
    private static final String TAG = "Gamepad";
    private static final boolean DEBUG = false;

    private int mCenterX;
    private int mCenterY;
    private int mNubX;
    private int mNubY;

    private Drawable mPadDrawable;
    private int mPadRadius;
    private Drawable mNubBitmap;
    private int mNubRadius;

    private int mNubMaxRadius;
    private int mNubMinRadius;

    private int mTouchRadius;

    /**
     * ID of the pointer that started the current drag, or -1 when no drag is tracked.
     */
    private int mPointerID = -1;

    private IButtonActor.Factory mFactory;

    private JoystickControl mJoystickControl;

    private final ResourceHelper mRes;

    private final RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    public JoystickView(Context context, JoystickInfo info, IButtonActor.Factory factory) {
        super(context);

        mFactory = factory;
        mRes = new ResourceHelper(context);

        GamepadUtil.initWidgetLayout(mLayoutParams, info);
        setLayoutParams(mLayoutParams);
        initialize(info);
    }

    public void initialize(JoystickInfo info) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = GamepadUtil.dpToPx(info.getWidth());
        params.height = GamepadUtil.dpToPx(info.getHeight());
        setLayoutParams(params);

        Resources r = getResources();

        /*
         * use inset to make pad with background
         */
        mPadRadius = GamepadUtil.dpToPx(info.getPadRadius());
        Drawable pad_bitmap = r.getDrawable(mRes.getImageResID(info.getBackgroundUp()));
        // The insets shrink the pad image to a square of side 2 * mPadRadius centred in the view.
        // Example: width 200 px and pad radius 80 px give an inset of 20 px on each side.
        int h_inset = (mLayoutParams.width / 2) - mPadRadius;
        int v_inset = (mLayoutParams.height / 2) - mPadRadius;
        mPadDrawable = new InsetDrawable(pad_bitmap, h_inset, v_inset, h_inset, v_inset);
        setBackgroundDrawable(mPadDrawable);

        mCenterX = GamepadUtil.dpToPx(info.getWidth() / 2);
        mCenterY = GamepadUtil.dpToPx(info.getHeight() / 2);
        mNubX = mCenterX;
        mNubY = mCenterY;

        mNubRadius = GamepadUtil.dpToPx(info.getNubRadius());
        mNubBitmap = r.getDrawable(mRes.getImageResID(info.getForegroundUp()));
        // Bounds are centred on the origin so that onDraw only has to translate to the nub
        // position.
        mNubBitmap.setBounds(-mNubRadius, -mNubRadius, mNubRadius, mNubRadius);

        mNubMinRadius = GamepadUtil.dpToPx(info.getNubMoveRadiusMin());
        mNubMaxRadius = GamepadUtil.dpToPx(info.getNubMoveRadiusMax());

        mTouchRadius = GamepadUtil.dpToPx(info.getTouchRadius());

        mJoystickControl = new JoystickControl(info, mFactory);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // save and restore keep the translation from affecting later drawing on the canvas.
        canvas.save();
        canvas.translate(mNubX, mNubY);
        mNubBitmap.draw(canvas);
        canvas.restore();
    }

    private void joystickReset() {
        mNubX = mCenterX;
        mNubY = mCenterY;
        invalidate();
    }

    private void stickPressEvent(float x, float y) {
        float dx = x - mCenterX;
        float dy = y - mCenterY;
        double r = Math.sqrt(dx * dx + dy * dy); // distance from the center

        // A touch exactly at the centre has no direction to scale along, so the nub is left where
        // it is instead of dividing by zero.
        if (r != 0) {
            final double ratio;
            // The nub keeps the touch direction, but its distance is clamped to [min, max].
            // Example: max 60 px with the touch 120 px out gives ratio 0.5 and the nub at 60 px.
            // Min 10 px with the touch 5 px out gives ratio 2 and the nub at 10 px.
            if (r > mNubMaxRadius) {
                ratio = mNubMaxRadius / r;
            } else if (r < mNubMinRadius) {
                ratio = mNubMinRadius / r;
            } else {
                ratio = 1.0;
            }

            mNubX = mCenterX + (int) (dx * ratio);
            mNubY = mCenterY + (int) (dy * ratio);

            invalidate();
        }
    }

    private double getOffsetDistance(float x, float y) {
        float dx = mCenterX - x;
        float dy = mCenterY - y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int pointerindex = -1;
        boolean rv = false;
        int index = e.getActionIndex();
        int action = e.getActionMasked();

        // Finds the tracked pointer's current index, since indexes can shift as other fingers go
        // down or up. If it is not found, the event's action index is used.
        if (mPointerID >= 0) {
            int count = e.getPointerCount();

            for (int i = 0; i < count; i++) {
                if (e.getPointerId(i) == mPointerID) {
                    pointerindex = i;
                    break;
                }
            }
        }

        float x = e.getX(pointerindex < 0 ? index : pointerindex);
        float y = e.getY(pointerindex < 0 ? index : pointerindex);

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            assert mPointerID < 0 : "event should have been handled by ACTION_POINTER_DOWN";
            // Only a touch inside the touch radius starts a drag; otherwise false is returned, so
            // the view gets no further events from this gesture.
            if (getOffsetDistance(x, y) < mTouchRadius) {
                mPointerID = e.getPointerId(index);
                stickPressEvent(x, y);
                // The offset passed on is the raw touch offset, not the clamped nub position, so
                // the control applies its own minimum radius.
                mJoystickControl.setOffset(x - mCenterX, y - mCenterY);
                rv = true;
            }
            break;

        case MotionEvent.ACTION_UP:
            assert e.getPointerId(index) == mPointerID : "pointer tracking failure";
        // ACTION_UP has no break and falls through here, so a lift and a cancel both clear
        // tracking, recentre the nub and release every direction.
        case MotionEvent.ACTION_CANCEL:
            mPointerID = -1;
            joystickReset();
            // (0,0) is within the minimum radius, even at zero, so it releases everything.
            mJoystickControl.setOffset(0, 0);
            break;

        case MotionEvent.ACTION_MOVE:
            assert pointerindex >= 0 : "move event dispatched to joystick before down event";
            stickPressEvent(x, y);
            mJoystickControl.setOffset(x - mCenterX, y - mCenterY);
            // Move events are consumed only while a single pointer is down.
            if (e.getPointerCount() == 1) {
                rv = true;
            }
            break;

        case MotionEvent.ACTION_POINTER_UP:
            // A lift by some other finger is consumed but leaves tracking unchanged.
            if (mPointerID == e.getPointerId(index)) {
                assert e.getPointerCount() > 1;

                // hand tracking over to the other remaining pointer
                index = (index == 0 ? 1 : 0);
                mPointerID = e.getPointerId(index);
                x = e.getX(index);
                y = e.getY(index);
                stickPressEvent(x, y);
                mJoystickControl.setOffset(x - mCenterX, y - mCenterY);
            }
            rv = true;
            break;

        case MotionEvent.ACTION_POINTER_DOWN:
            rv = true;
            break;
        }

        return rv;
    }

    @Override
    public void onGamepadStart(IGamepadContext ctx) {
    }

    @Override
    public void onGamepadStop(IGamepadContext ctx) {
    }

    @Override
    public View getDeviceView() {
        // Returning itself lets GamepadView add this view to its container.
        return this;
    }
}
