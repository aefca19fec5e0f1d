/*
 * Runs a worker loop that asks the native layer to fill a bitmap with the latest video frame and
 * draws it onto a SurfaceHolder canvas, mapped through a source and a destination rectangle. As an
 * Observer of a ZoomState, update recomputes both rectangles from zoom and pan offsets against the
 * size given to setSurface, passes the zoom to native code and redraws at once. drawBitmap and
 * update are synchronized so the rectangles are never rewritten mid-draw.
 */
package com.galsario.remote.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.galsario.remote.JNILib;
import com.galsario.remote.utils.ThreadHelper;
import com.galsario.remote.zoom.ZoomState;

import java.util.Observable;
import java.util.Observer;

/**
 * VideoRender is a thread worker that draws bitmap images from the native layer to UI
 *
 */
public class VideoRender extends ThreadHelper implements Observer {
    private static final boolean DEBUG = false;

    private static final String TAG = "IRISVideo";

    /**
     * Bitmap filtering smooths the frame when it is scaled between the two rectangles.
     */
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Part of mBitmap to draw, and below it the surface area it maps to; both stay empty until
     * update first runs.
     */
    private final Rect mRectSrc = new Rect();

    private final Rect mRectDst = new Rect();

    // surface view holder
    private SurfaceHolder mHolder;

    // video image width
    private int mVideoWidth;

    // video image height
    private int mVideoHeight;

    private int mSurfaceWidth;

    private int mSurfaceHeight;

    private Bitmap mBitmap;

    /**
     * Last value returned by nativeVideoGetBitmap: it picks the draw path, and -1 ends the run
     * loop.
     */
    private int mScaleMode = 0;
    
    /**
     * Constructor
     * 
     * @param holder surface holder
     * @param videoW video image width
     * @param videoH video image height
     */
    public VideoRender(SurfaceHolder holder, int videoW, int videoH) {
        mHolder = holder;
        mVideoWidth = videoW;
        mVideoHeight = videoH;
        mSurfaceWidth = 0;
        mSurfaceHeight = 0;
        mBitmap = Bitmap.createBitmap(videoW, videoH, Bitmap.Config.RGB_565);
        setLogTag(TAG);
    }

    /**
     * Run in worker thread, retrieve bitmap image from native layer and draw picture to UI
     */
    @Override
    public void run() {
        // The halt and -1 checks come before each fetch, so the frame that returns -1 is still
        // drawn, as a bare black fill, before the loop ends.
        while (!isHalt() && mScaleMode != -1) {
            mScaleMode = JNILib.nativeVideoGetBitmap(mBitmap);
            drawBitmap();
        }
    }

    /**
     * Draw bitmap image on UI
     */
    public synchronized void drawBitmap() {
        // lockCanvas returns null while no surface is available, and the frame is then skipped.
        Canvas canvas = mHolder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.BLACK);

            switch (mScaleMode) {
                case 0:
                case 1:
                    canvas.drawBitmap(mBitmap, mRectSrc, mRectDst, mPaint);                
                    break;
                case 2:
                    // source rectangle scaled down by 1.5
                    Rect rectBig = new Rect((int)(mRectSrc.left / 1.5f), (int)(mRectSrc.top / 1.5f), (int)(mRectSrc.right / 1.5f), (int)(mRectSrc.bottom / 1.5f));
                    // Example: source 0,0,640,480 becomes 0,0,426,320, so only the upper-left two
                    // thirds of the bitmap fills the destination.
                    canvas.drawBitmap(mBitmap, rectBig, mRectDst, mPaint);
                    break;
                // Any other mode, including -1, leaves only the black fill.
                default:
                    break;
            }

            mHolder.unlockCanvasAndPost(canvas);
        }
    }
    
    /**
     * Set surface width and height
     */
    public void setSurface(int surfaceW, int surfaceH) {
        mSurfaceWidth = surfaceW;
        mSurfaceHeight = surfaceH;
    }

    /**
     * Zoom the destination rectangle to UI according to the related zoom level and offset
     */
    @Override
    public synchronized void update(Observable observable, Object data) {
        ZoomState zoomState = (ZoomState)observable;
        float zoom = zoomState.getZoom();
        mRectSrc.left = 0;
        mRectSrc.top = 0;
        mRectSrc.right = mVideoWidth;
        mRectSrc.bottom = mVideoHeight;
        mRectDst.left = 0;
        mRectDst.top = 0;
        mRectDst.right = mSurfaceWidth;
        mRectDst.bottom = mSurfaceHeight;

        // Example: zoom 2, offsetLeft -200, video width 640 and surface width 1280 give left 100
        // and right 740; the clipping below then maps source 100..640 to destination 0..1080.
        mRectSrc.left = (int)(-zoomState.getOffsetLeft() / zoom);
        mRectSrc.top = (int)(-zoomState.getOffsetTop() / zoom);

        if (mVideoWidth * zoom >= mSurfaceWidth) {
            mRectSrc.right = (int) (mSurfaceWidth / zoom) + mRectSrc.left;
        }

        if (mVideoHeight * zoom >= mSurfaceHeight) {
            mRectSrc.bottom = (int) (mSurfaceHeight / zoom) + mRectSrc.top;
        }

        // A zoomed source smaller than the surface gets a destination of its zoomed size instead
        // of being stretched.
        if (mRectSrc.width() * zoom < mSurfaceWidth) {
            mRectDst.right = (int) (mRectSrc.width() * zoom);
        }
        if (mRectSrc.height() * zoom < mSurfaceHeight) {
            mRectDst.bottom = (int) (mRectSrc.height() * zoom);
        }

        // A source starting left of the frame moves the destination right by the zoomed gap;
        // example zoom 1, offsetLeft 100 gives source 0..640 on destination 100..740.
        if (mRectSrc.left < 0) {
            mRectDst.left += -mRectSrc.left * zoom;
            mRectSrc.left = 0;
        } else if (mRectSrc.left > mVideoWidth) {
            mRectSrc.left = mVideoWidth;
        }

        if (mRectSrc.top < 0) {
            mRectDst.top += -mRectSrc.top * zoom;
            mRectSrc.top = 0;
        } else if (mRectSrc.top > mVideoHeight) {
            mRectSrc.top = mVideoHeight;
        }

        // Overhang past the frame edge is cut from the source and its zoomed size from the
        // destination, keeping both proportional.
        if (mRectSrc.right > mVideoWidth) {
            mRectDst.right -= (mRectSrc.right - mVideoWidth) * zoom;
            mRectSrc.right = mVideoWidth;
        }

        if (mRectSrc.bottom > mVideoHeight) {
            mRectDst.bottom -= (mRectSrc.bottom - mVideoHeight) * zoom;
            mRectSrc.bottom = mVideoHeight;
        }

        if (mRectDst.left < 0) {
            mRectDst.left = 0;
        }

        if (mRectDst.top < 0) {
            mRectDst.top = 0;
        }

        if (mRectDst.right > mSurfaceWidth) {
            mRectDst.right = mSurfaceWidth;
        }

        if (mRectDst.bottom > mSurfaceHeight) {
            mRectDst.bottom = mSurfaceHeight;
        }
        
        // The native layer gets the raw offsets and zoom, not the computed rectangles.
        JNILib.nativeOnZoom(zoomState.getOffsetLeft(), zoomState.getOffsetTop(), zoomState.getZoom());
        drawBitmap();
    }
}
