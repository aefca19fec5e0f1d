/*
 * Shows remote desktop video on a plain SurfaceView, choosing the drawing path from the render
 * type passed in. On surface creation native video is started; the canvas type runs a Java
 * VideoRender thread that draws into the holder and observes zoom changes itself. The native type
 * hands the Surface to native code, disables zoom, and forwards zoom state through nativeOnZoom.
 * Surface changes propagate the new size, and destruction stops native video and, for the canvas
 * type, closes the Java renderer.
 */
package com.galsario.remote.player;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.galsario.remote.JNILib;
import com.galsario.remote.SessionContext;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.zoom.ZoomControl;
import com.galsario.remote.zoom.ZoomState;

import java.util.Observable;
import java.util.Observer;

public class DesktopView extends SurfaceView implements SurfaceHolder.Callback, Observer, IDesktopRenderer {
	/**
	 * private const variables
	 */
	private static final boolean DEBUG = false;
	private static final String TAG = "IRISView";

	private VideoRender mVideo;
	private int mVideoWidth, mVideoHeight;
	private int mRenderType;

	private ZoomControl mZoomControl;

	public DesktopView(Context context, ServerInfoBean serverInfoBean, int renderType) {
		super(context);
		setZOrderMediaOverlay(true);
		// Registers this view for the surface callbacks below, where all rendering setup happens.
		getHolder().addCallback(this);
		mVideoWidth = serverInfoBean.getWidth();
		mVideoHeight = serverInfoBean.getHeight();
		mRenderType = renderType;
	}

	@Override
	public void setZoomControl(ZoomControl zoomControl) {
		mZoomControl = zoomControl;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		JNILib.nativeVideoInit();
		JNILib.nativeVideoStart();
		switch (mRenderType) {
		case SessionContext.RENDER_TYPE_CANVAS: // Java renderer
			mVideo = new VideoRender(getHolder(), mVideoWidth, mVideoHeight);
			mVideo.start();
			// Zoom control is used only if setZoomControl was called before the surface was
			// created.
			if (mZoomControl != null)
				mZoomControl.setObserver(mVideo);
			break;
		case SessionContext.RENDER_TYPE_NATIVE: // native rendering to the surface
			JNILib.nativeVideoSetSurface(holder.getSurface());
			// Disable zoom control
			if (mZoomControl != null) {
				mZoomControl.setZoomEnable(false);
				mZoomControl.setObserver(this);			
			}
			break;
		// An unknown render type starts native video but sets up no drawing target.
		default:
			break;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		switch (mRenderType) {
		case SessionContext.RENDER_TYPE_CANVAS:
			JNILib.nativeVideoSetSurfaceSize(width, height);
			// mVideo exists only in the canvas branch, so this depends on surfaceCreated having
			// taken the same branch.
			mVideo.setSurface(width, height);
			break;
		case SessionContext.RENDER_TYPE_NATIVE:
			// The native path gets the Surface again on each change and has no separate size call.
			JNILib.nativeVideoSetSurface(holder.getSurface());
			break;
		default:
			break;
		}
		if (mZoomControl != null)
			mZoomControl.setSurfaceSize(width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		JNILib.nativeVideoStop();
		// Only the canvas path owns a Java renderer thread that needs closing.
		if (mRenderType == SessionContext.RENDER_TYPE_CANVAS) {
			mVideo.close();
			mVideo = null;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		ZoomState state = (ZoomState) observable;
		JNILib.nativeOnZoom(state.getOffsetLeft(), state.getOffsetTop(), state.getZoom());
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public boolean pause() {
		return true;
	}

	@Override
	public boolean resume() {
		return true;
	}
}
