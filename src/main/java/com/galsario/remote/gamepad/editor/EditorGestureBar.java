/*
 * Shows a row of five gesture images near the top of the editor and lets the user switch each
 * gesture on or off or remap it. The constructor inflates the bar, attaches it to the parent, and
 * routes each image's touches through onTouch into one shared GestureDetector. setGesture builds a
 * new gesture list from a profile's list, tags each image with its entry and lights the enabled
 * ones. A single tap then toggles that entry, and a long press enables it and opens a mapping
 * dialog. getGestureList returns the edited entries, and setGesture must run before any image is
 * tapped, because the callbacks read the image tags.
 */
package com.galsario.remote.gamepad.editor;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galsario.remote.gamepad.dialog.GamepadGestureMapDialog;
import com.galsario.remote.gamepad.profile.dao.DefaultGestureInfo;
import com.galsario.remote.gamepad.profile.dao.GestureInfo;
import com.galsario.remote.pad.thd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Class Purpose: Define the gesture configuration bar show on the gamepad editor
 */

public class EditorGestureBar implements View.OnTouchListener {
    static final boolean DEBUG = false;
    static final String TAG = "Gamepad";
    /**
     * Number of gesture images, and so the length of views.
     */
    static final int GESTURE_TYPE_MAX_USED = 5;

    /**
     * Lets setGesture clear the activated state of every image in one loop.
     */
    private final ImageView[] views = new ImageView[GESTURE_TYPE_MAX_USED];
    

    private Context mContext;
    private View mGestureBar;
    private ViewGroup mParentView;
    private List<GestureInfo> mGestureList;
    private ImageView mGestureOneFingerTapImg;  //one finger tap
    private ImageView mGestureOneFingerLongpressImg;  //one finger long press
    private ImageView mGestureOneFingerDragImg;        //one finger drag
    private ImageView mGestureTwoFingerTapImg;   //two finger tap
    private ImageView mGestureTwoFingerDragImg;  //two finger drag

    private GestureDetector mGestureDetector;

    public EditorGestureBar(Context context, ViewGroup parentView) {
        mContext = context;

        // The context must be an Activity, because its inflater is used; the layout is inflated
        // without a parent and attached in init.
        LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
        mGestureBar = inflater.inflate(R.layout.gamepad_gesture, null);

        mParentView = parentView;

        mGestureOneFingerTapImg = (ImageView) mGestureBar.findViewById(R.id.gamepad_gesture_one_finger_tap);
        mGestureOneFingerLongpressImg = (ImageView) mGestureBar.findViewById(R.id.gamepad_gesture_one_finger_longpress);
        mGestureOneFingerDragImg = (ImageView) mGestureBar.findViewById(R.id.gamepad_gesture_one_finger_drag);
        mGestureTwoFingerTapImg = (ImageView) mGestureBar.findViewById(R.id.gamepad_gesture_two_finger_tap);
        mGestureTwoFingerDragImg = (ImageView) mGestureBar.findViewById(R.id.gamepad_gesture_two_finger_drag);


        views[0]= mGestureOneFingerTapImg;
        views[1]= mGestureOneFingerLongpressImg;
        views[2]= mGestureOneFingerDragImg;
        views[3]= mGestureTwoFingerTapImg;
        views[4]= mGestureTwoFingerDragImg;

        // init runs last because it registers listeners on the image fields found above.
        init();
    }

    public List<GestureInfo> getGestureList() {
        return mGestureList;
    }

    public void setGesture(List<GestureInfo> srclist) {
        // Each call replaces the list with new DefaultGestureInfo objects built from srclist. The
        // tap and long-press callbacks cast the image tags to DefaultGestureInfo and change those
        // objects, so getGestureList returns the edited state and not srclist's items.
        mGestureList = new ArrayList<GestureInfo>();
        for (GestureInfo item:srclist) {
            mGestureList.add(new DefaultGestureInfo(item));
        }

        // Every image starts off, so only the enabled gestures of this profile are lit. A later
        // item of the same type replaces the earlier tag.
        for (ImageView view : views) {
            view.setActivated(false);
        }
        for (GestureInfo gestureInfo : mGestureList) {
            switch (gestureInfo.getType()) {
                case ONE_FINGER_TAP:
                   mGestureOneFingerTapImg.setTag(gestureInfo);
                    if (gestureInfo.isEnabled()) mGestureOneFingerTapImg.setActivated(true);
                    break;
                case ONE_FINGER_LONGPRESS:
                    mGestureOneFingerLongpressImg.setTag(gestureInfo);
                    if (gestureInfo.isEnabled()) mGestureOneFingerLongpressImg.setActivated(true);
                    break;
                case ONE_FINGER_DRAG:
                    mGestureOneFingerDragImg.setTag(gestureInfo);
                    if (gestureInfo.isEnabled()) mGestureOneFingerDragImg.setActivated(true);
                    break;
                case TWO_FINGER_TAP:
                    mGestureTwoFingerTapImg.setTag(gestureInfo);
                    if (gestureInfo.isEnabled()) mGestureTwoFingerTapImg.setActivated(true);
                    break;
                case TWO_FINGER_DRAG:
                    mGestureTwoFingerDragImg.setTag(gestureInfo);
                    if (gestureInfo.isEnabled()) mGestureTwoFingerDragImg.setActivated(true);
                    break;

            }
        }
    }

    private void init() {
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Layout margins are in pixels, so the bar sits 100 px below the parent's top on every
        // screen density.
        layout.topMargin = 100;

        // Constructing the bar attaches it to the parent at once.
        mParentView.addView(mGestureBar, layout);

        mGestureOneFingerTapImg.setOnTouchListener(this);
        mGestureOneFingerLongpressImg.setOnTouchListener(this);
        mGestureOneFingerDragImg.setOnTouchListener(this);
        mGestureTwoFingerTapImg.setOnTouchListener(this);
        mGestureTwoFingerDragImg.setOnTouchListener(this);

        // the touched view's id is carried in the event source (see onTouch)
        mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
           @Override
           public void onLongPress(MotionEvent e) {
               int viewId = e.getSource();
               ImageView view = (ImageView) mGestureBar.findViewById(viewId);
               DefaultGestureInfo gestureInfo = (DefaultGestureInfo) view.getTag();
               // A long press always turns the gesture on before the mapping dialog opens on the
               // same object.
               gestureInfo.mEnable = true;
               view.setActivated(true);
               GamepadGestureMapDialog gestureMapDialog = new GamepadGestureMapDialog(mContext, gestureInfo);
               gestureMapDialog.show();
           }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The detector calls this only after it rules out a double tap, so the toggle
                // shows after a short delay.
                int viewId = e.getSource();
                ImageView view = (ImageView) mGestureBar.findViewById(viewId);
                DefaultGestureInfo gestureInfo = (DefaultGestureInfo) view.getTag();
                // Flips the enabled flag and mirrors it onto the image's activated state.
                gestureInfo.mEnable = !gestureInfo.mEnable;
                view.setActivated(gestureInfo.isEnabled());
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's callbacks receive only the event, so the touched view's id travels in the
        // event source and is looked up again in mGestureBar; each image therefore needs an id
        // that is unique within the inflated layout.
        event.setSource(v.getId());
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            v.setPressed(true);
            break;
        case MotionEvent.ACTION_UP:
            v.setPressed(false);
            break;
        }
        mGestureDetector.onTouchEvent(event);
        // Returning true keeps the image receiving the rest of the gesture, which the detector
        // needs in order to see the up event of a tap.
        return true;
    }
}
