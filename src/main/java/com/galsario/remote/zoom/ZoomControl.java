/*
 * Turns zoom, pan and padding requests into updates of one ZoomState, which holds the zoom factor
 * and the clamped offset of the video within the surface. Size changes are forwarded to the state,
 * which refits the video; surface size changes also go to an optional listener.
 */
package com.galsario.remote.zoom;

import java.util.Observer;

public class ZoomControl {
    private static final String TAG = "IRISVideo";
    private static final boolean DEBUG = false;

    private final ZoomState mState = new ZoomState();
    private OnSurfaceChangeListener mListener;

    public ZoomControl(){

    }

    public ZoomState getZoomState(){
        return mState;
    }

    public void setSurfaceSize(int width, int height){
        mState.setSurfaceSize(width, height);
        if(mListener!=null){
            mListener.onSurfaceSizeChanged(width, height);
        }
    }

    public void setVideoSize(int width, int height){
        mState.setVideoSize(width, height);
    }

    // set allow zoom
    public void setZoomEnable(boolean enable){
        mState.setZoomEnable(enable);
    }

    // apply the zoom factor, keeping the point (x, y) in place
    public void zoom(float factor, float x, float y){

        if(mState.isZoomEnable() == false)
            return;

        float zoom = mState.getZoom();
        // factor is the new absolute zoom, not a multiplier, and setZoom clamps it, so newZoom may
        // differ from factor.
        float newZoom = mState.setZoom(factor);
        float factorC = (newZoom - zoom) / zoom;

        // Moving the offset by factorC times the point's distance from it keeps that point still:
        // offset 0, x 100, zoom 1 to 2 gives factorC 1 and offset -100, so content once at 100
        // lands at 200-100=100.
        float offsetX = factorC * (x - mState.getOffsetLeft());
        float offsetY = factorC * (y - mState.getOffsetTop());

        // Here only the zoom may have changed, and notifyObservers reports it only if setZoom
        // marked the state changed.
        if(offsetX == 0 && offsetY == 0) {
            mState.notifyObservers();
            return;
        }

        int dx = mState.getOffsetLeft() - (int)offsetX;
        int dy = mState.getOffsetTop() - (int)offsetY;
        mState.setOffset(dx, dy);
        // setOffset tells the observers only when the offset moves; the new zoom is told either way.
        mState.notifyObservers();
    }

    // calculate the x/y offset
    public void pan(float offsetX, float offsetY){

        if(offsetX == 0 && offsetY == 0){
            return;
        }

        // The deltas are subtracted, so a positive offsetX moves the video left.
        int dx = mState.getOffsetLeft() - (int)offsetX;
        int dy = mState.getOffsetTop() - (int)offsetY;
        mState.setOffset(dx, dy);
    }

    // set the padding, optionally shifting the x/y offset by it
    public void setPadding(int top, int right, int bottom, int left, boolean offsetChange){

        mState.setPadding(top, right, bottom, left);
        if(offsetChange){
            // Moves by the difference of opposite paddings, then setOffset clamps to the new
            // padded range.
            int dx = mState.getOffsetLeft() + left - right;
            int dy = mState.getOffsetTop() + top - bottom;
            mState.setOffset(dx, dy);
        }
    }

    public void setObserver(Observer observer){
        // Replaces any earlier observer, so only one is kept.
        mState.deleteObservers();
        mState.addObserver(observer);
    }

    public void setSurfaceChangeListener(OnSurfaceChangeListener listener){
        mListener = listener;
    }

    public interface OnSurfaceChangeListener{
        public void onSurfaceSizeChanged(int width, int height);
    }
}
