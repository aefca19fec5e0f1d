/*
 * Backs each plain SurfaceView with a bitmap-backed holder. A layout listener sizes the bitmap and
 * fires surfaceCreated and surfaceChanged, and a detach listener fires surfaceDestroyed.
 * lockCanvas keeps the lock held until unlockCanvasAndPost copies the bitmap, and drawSurface
 * paints that last copy.
 */
package com.galsario.remote.stub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * STAND-IN (device): a SurfaceView gets its surface as on a device. Once the view is attached and
 * laid out, the surface is created at the view's size (surfaceCreated, surfaceChanged); it goes
 * when the view is detached (surfaceDestroyed). lockCanvas draws into a picture of the surface that
 * the start's `shot` puts on the screen. This device has no GPU: a GLSurfaceView gets no surface.
 */
@Implements(SurfaceView.class)
public class ShadowDeviceSurfaceView extends ShadowSurfaceView {
    @RealObject
    private SurfaceView mView;

    private final Holder mHolder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return mHolder;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        if (mView instanceof GLSurfaceView) {
            return;
        }
        mView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                mHolder.setSize(r - l, b - t);
            }
        });
        mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mHolder.destroy();
            }
        });
    }

    /** Draws what was last posted to the surface; false when there is no surface. */
    public boolean drawSurface(Canvas canvas) {
        return mHolder.drawOn(canvas);
    }

    private static class Holder implements SurfaceHolder {
        private final List<Callback> mCallbacks = new ArrayList<Callback>();
        private final ReentrantLock mLock = new ReentrantLock();
        private Bitmap mBitmap;
        private Bitmap mPosted;

        void setSize(int w, int h) {
            if (w <= 0 || h <= 0 || (mBitmap != null && mBitmap.getWidth() == w && mBitmap.getHeight() == h)) {
                return;
            }
            boolean created = mBitmap != null;
            mLock.lock();
            try {
                mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                mPosted = null;
            } finally {
                mLock.unlock();
            }
            for (Callback c : new ArrayList<Callback>(mCallbacks)) {
                if (!created) {
                    c.surfaceCreated(this);
                }
                c.surfaceChanged(this, PixelFormat.RGB_565, w, h);
            }
        }

        void destroy() {
            if (mBitmap == null) {
                return;
            }
            for (Callback c : new ArrayList<Callback>(mCallbacks)) {
                c.surfaceDestroyed(this);
            }
            mLock.lock();
            try {
                mBitmap = null;
                mPosted = null;
            } finally {
                mLock.unlock();
            }
        }

        boolean drawOn(Canvas canvas) {
            mLock.lock();
            try {
                if (mPosted == null) {
                    return false;
                }
                canvas.drawBitmap(mPosted, 0, 0, null);
                return true;
            } finally {
                mLock.unlock();
            }
        }

        @Override
        public void addCallback(Callback callback) {
            mCallbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            mCallbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            // This is always false here, even inside surfaceCreated, where Android's holder
            // returns true.
            return false;
        }

        @Override
        public void setType(int type) {
        }

        /**
         * This is ignored here, so the size always follows layout, whereas Android's holder
         * resizes the surface to the fixed size.
         */
        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            mLock.lock();
            if (mBitmap == null) {
                mLock.unlock();
                return null;
            }
            return new Canvas(mBitmap);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            mPosted = mBitmap.copy(Bitmap.Config.ARGB_8888, false);
            mLock.unlock();
        }

        @Override
        public Rect getSurfaceFrame() {
            return mBitmap == null ? new Rect() : new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        }

        @Override
        public Surface getSurface() {
            // This is null here, whereas Android's holder returns its Surface object, so code that
            // renders to a Surface gets nothing.
            return null;
        }
    }
}
