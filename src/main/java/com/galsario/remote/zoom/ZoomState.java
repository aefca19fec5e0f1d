/*
 * Holds the video-in-surface view: zoom with its limits, video and surface sizes, padding and the
 * top-left offset of the scaled video, and maps points between surface and video coordinates.
 * Setting either size refits the video and notifies observers. setOffset clamps each move to the
 * padded range for the current zoom, so the zoom must be set before the offset it affects. setZoom
 * only marks the state changed, leaving notification to the caller.
 */
package com.galsario.remote.zoom;

import android.graphics.PointF;
import android.util.Log;

import java.util.Observable;

public class ZoomState extends Observable {
    private static final String TAG = "IRISVideo";
    private static final boolean DEBUG = false;

    private float mZoomMax = 10.0f;
    private float mZoomMin = 1.0f;
    private float mZoomValue = 1.0f;
    private boolean mZoomEnable = true;

    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;
    private int mOffsetTop = 0;
    private int mOffsetLeft = 0;
    private int mPaddingTop = 0;
    private int mPaddingRight = 0;
    private int mPaddingBottom = 0;
    private int mPaddingLeft = 0;

    public ZoomState(){

    }

    public float getZoom(){
        return mZoomValue;
    }

    // clamp to the allowed max/min zoom factor
    public float setZoom(float factor){
        float old_value = mZoomValue;
        // mZoomMin is the fit ratio from init, so zooming out stops at the fitted size: min 1.5,
        // factor 0.8 gives 1.5.
        mZoomValue = Math.min(mZoomMax, factor);
        mZoomValue = Math.max(mZoomMin, mZoomValue);
        if(old_value!=mZoomValue) setChanged();
        return mZoomValue;
    }

    // init the video size
    public void setVideoSize(int width, int height){
        mVideoWidth = width;
        mVideoHeight = height;
        init();
    }

    // init the surface
    public void setSurfaceSize(int width, int height){
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        init();
    }

    // the panning offset, clamped to the allowed range
    public void setOffset(int x, int y){

        // horMax is the offset that puts the scaled video's right edge on the surface's right
        // edge; it is negative when the video is wider.
        int horMax = mSurfaceWidth - (int)(mVideoWidth * mZoomValue);
        int verMax = mSurfaceHeight - (int)(mVideoHeight * mZoomValue);

        int xMin, xMax, yMin, yMax;
        // Ordering by min/max gives one range whether the video is smaller or larger: surface
        // 1000, zoom 1, no padding, video 500 gives [0, 500], video 2000 gives [-1000, 0].
        xMin = Math.min(0 + mPaddingLeft, horMax - mPaddingRight);
        xMax = Math.max(0 + mPaddingLeft, horMax - mPaddingRight);
        yMin = Math.min(0 + mPaddingTop, verMax - mPaddingBottom);
        yMax = Math.max(0 + mPaddingTop, verMax - mPaddingBottom);

        int newX = x < xMin ? xMin : x;
        newX = newX > xMax ? xMax : newX;

        int newY = y < yMin ? yMin : y;
        newY = newY > yMax ? yMax : newY;

        // A clamped move that lands where it started sends nothing.
        if(mOffsetLeft != newX || mOffsetTop != newY){
            mOffsetLeft = newX;
            mOffsetTop = newY;
            setChanged();
            notifyObservers();
        }

    }

    public void setPadding(int top, int right, int bottom, int left){
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
        mPaddingLeft = left;
    }

    // check whether moving by dx would leave the allowed X range
    public boolean checkOffsetX(int dx){

        int horMax = mSurfaceWidth - (int)(mVideoWidth * mZoomValue);
        int xMin = Math.min(0 + mPaddingLeft, horMax - mPaddingRight);
        int xMax = Math.max(0 + mPaddingLeft, horMax - mPaddingRight);

        // Same subtraction as pan, so true means a pan by dx would be clamped.
        int newX = mOffsetLeft - dx;
        if(newX < xMin || newX > xMax)
            return true;
        return false;
    }

    // check whether moving by dy would leave the allowed Y range
    public boolean checkOffsetY(int dy){
        int verMax = mSurfaceHeight - (int)(mVideoHeight * mZoomValue);
        int yMin = Math.min(0 + mPaddingTop, verMax - mPaddingBottom);
        int yMax = Math.max(0 + mPaddingTop, verMax - mPaddingBottom);

        int newY = mOffsetTop - dy;

        if(newY < yMin || newY > yMax)
            return true;
        return false;
    }

    public int getOffsetTop(){
        return mOffsetTop;
    }
    public int getOffsetLeft(){
        return mOffsetLeft;
    }


    /**
     * Removes the offset, then divides by zoom: offset 100, zoom 2, local 300 maps to remote 100.
     */
    public PointF getRemoteCoordinate(float xL, float yL){
        return new PointF((xL - mOffsetLeft)/mZoomValue, (yL - mOffsetTop)/mZoomValue);
    }

    public PointF getLocalCoordinate(float xR, float yR){
        return new PointF(mOffsetLeft+xR * mZoomValue, mOffsetTop+yR * mZoomValue);
    }

    public boolean isZoomEnable(){
        return mZoomEnable;
    }

    public void setZoomEnable(boolean enable){
        mZoomEnable = enable;
    }


    private void init(){

        try {
            float ratioX = (float)mSurfaceWidth / mVideoWidth;
            float ratioY = (float)mSurfaceHeight / mVideoHeight;
            // The fit zoom is the smaller ratio: surface 1000x1000, video 500x250 gives ratios 2
            // and 4, zoom 2, then offsets 0 and 250.
            mZoomMin = Math.min(ratioX, ratioY);
            mZoomValue = Math.min(ratioX, ratioY);

            // The cast truncates before the int division by 2 centers the fitted video.
            mOffsetLeft = (int) (mSurfaceWidth - mVideoWidth * mZoomValue) / 2;
            mOffsetTop = (int) (mSurfaceHeight - mVideoHeight * mZoomValue) / 2;

            // The video then stays unscaled, centered on each axis where it fits and pinned at 0
            // where it does not.
            if (!mZoomEnable) {
                // no zoom, only pan
                mZoomValue = 1.0f;
                mOffsetLeft = 0;
                mOffsetTop = 0;
                if(mVideoWidth <= mSurfaceWidth)
                    mOffsetLeft = (mSurfaceWidth - mVideoWidth) / 2;
                if(mVideoHeight <= mSurfaceHeight)
                    mOffsetTop = (mSurfaceHeight - mVideoHeight) / 2;
            }

            // A size change is announced even when the fitted view stays the same.
            setChanged();
            notifyObservers();

        } catch (Exception ex){
            Log.e(TAG, "ZoomState::init " + ex.toString());
        }
    }

}
