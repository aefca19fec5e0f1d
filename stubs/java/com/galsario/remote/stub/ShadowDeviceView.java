package com.galsario.remote.stub;

import android.content.ClipData;
import android.graphics.Point;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

/**
 * STAND-IN (device): drag and drop. Robolectric's windows have no surface, so View.startDragAndDrop
 * gives up at once; here the drag starts as on a device: the shadow's size is asked for, the
 * window keeps the drag's local state, and the drag is under way until the device ends it. The
 * start (Device) turns the finger's moves into drag events for the windows, as the system does.
 */
@Implements(View.class)
public class ShadowDeviceView extends ShadowView {
    @RealObject
    private View mView;

    private static boolean sDragging;

    @Implementation
    protected boolean startDragAndDrop(ClipData data, View.DragShadowBuilder shadow, Object localState, int flags) {
        if (!mView.isAttachedToWindow() || sDragging) {
            return false;
        }
        shadow.onProvideShadowMetrics(new Point(), new Point());
        ReflectionHelpers.setField(mView.getViewRootImpl(), "mLocalDragState", localState);
        sDragging = true;
        return true;
    }

    /** Whether a drag is under way. */
    public static boolean dragging() {
        return sDragging;
    }

    public static void endDrag() {
        sDragging = false;
    }

    @Resetter
    public static void reset() {
        ShadowView.reset();
        sDragging = false;
    }
}
