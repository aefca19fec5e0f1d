/*
 * Builds the listeners that turn detected gestures into remote input. Taps, drags, long press and
 * double taps become codes sent through InputEventHelper.sendMouseEvent. Two-finger scroll becomes
 * a packed value sent through JNILib. Pinch and three-finger pan drive a ZoomControl. Each
 * listener is created on first request and then cached, and the double-tap listener reads the
 * stored server info to decide how many clicks to send.
 */
package com.galsario.remote.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.utils.InputEventHelper;
import com.galsario.remote.zoom.ZoomControl;

public class HdOnGestureListener {
	
	private static final String TAG = "IRISView";
	private static final boolean DEBUG = false;

	private GestureDetector.OnTapListener mOnTapListener;
	private GestureDetector.OnDoubleTapListener mOnDoubleTapListener;
	private MultiGestureDetector.OnFingerZoomListener mOnZoomListener;
	private MultiGestureDetector.OnFingerScrollListener mOnTwoFingerScrollListener;
	private MultiGestureDetector.OnFingerPanListener mOnThreeFingerPanListener;

	private ServerInfoBean mServerInfo;
	
	public HdOnGestureListener(Context ctx, ServerInfoBean info) {
		mServerInfo = info;
	}
	
	public GestureDetector.OnTapListener getOnTapListener() {
		if ( null == mOnTapListener ) {
			mOnTapListener = new HdOnTapListener();
		}
		return mOnTapListener;
	}

	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
		if ( null == mOnDoubleTapListener ) {
			mOnDoubleTapListener = new HdOnDoubleTapListener();
		}
		return mOnDoubleTapListener;
	}
	
	/**
	 * The ZoomControl is used only when the listener is first built; later calls return the cached
	 * listener and ignore their argument.
	 */
	public MultiGestureDetector.OnFingerZoomListener getOnZoomListener(ZoomControl zoomControl) {
		if ( null == mOnZoomListener ) {
			mOnZoomListener = new HdOnZoomListener(zoomControl);
		}
		return mOnZoomListener;
	}

	public MultiGestureDetector.OnFingerScrollListener getOnTwoFingerScrollListener() {
		if ( null == mOnTwoFingerScrollListener ) {
			mOnTwoFingerScrollListener = new HdOnTwoFingerScrollListener();
		}
		return mOnTwoFingerScrollListener;
	}

	/**
	 * As with zoom, only the first call's ZoomControl is kept.
	 */
	public MultiGestureDetector.OnFingerPanListener getOnThreeFingerPanListener(ZoomControl zoomcontrol) {
		if ( null == mOnThreeFingerPanListener ) {
			mOnThreeFingerPanListener = new HdOnThreeFingerPanListener(zoomcontrol);
		}
		return mOnThreeFingerPanListener;
	}

	private class HdOnThreeFingerPanListener implements MultiGestureDetector.OnFingerPanListener {
		ZoomControl mZoomControl;
		
		public HdOnThreeFingerPanListener(ZoomControl control) {
			this.mZoomControl = control;
		}

		@Override
		public void onPanStarted(MotionEvent event) {
		}

		@Override
		public void onPanning(MotionEvent event, float distanceX,
				float distanceY) {
			mZoomControl.pan(distanceX, distanceY);
		}

		@Override
		public void onPanEnded(MotionEvent event) {
		}
	}

	private class HdOnTwoFingerScrollListener implements
			MultiGestureDetector.OnFingerScrollListener {

		@Override
		public void onScrolling(MotionEvent e, float distanceX, float distanceY, int direction) {
			//direction: 1 and 3 vertical, 2 and 4 horizontal
			
			switch (direction) {
			case 1:
			case 3:
				// vertical delta goes into the high word
				long wparam = (((int)distanceY << 16) & ~0xFFFF);
				JNILib.nativeSendMouseEventX(11, 0L, wparam);
				break;
				
			case 2:
			case 4:
				// horizontal delta goes into the low word
				wparam = (((int)distanceX) & 0xFFFF);
				JNILib.nativeSendMouseEventX(11, 0L, wparam);
				break;
			}	
		}

		@Override
		public void onScrollStarted(MotionEvent e) {
		}

		@Override
		public void onScrollEnded(MotionEvent e) {
		}
	}
	
	private class HdOnZoomListener implements MultiGestureDetector.OnFingerZoomListener {

		private float initialMultiTouchZoom;
		private PointF initialMultiTouchCenterPoint = new PointF();
		private ZoomControl mZoomControl;
		
		public HdOnZoomListener(ZoomControl control) {
			this.mZoomControl = control;
		}
		
		@Override
		public void onZoomEnded(MotionEvent event) {
		}

		@Override
		public void onZoomStarted(MotionEvent event) {
			// Zoom is anchored at the midpoint of the first two pointers when the pinch starts,
			// and it stays there for the whole gesture.
			initialMultiTouchCenterPoint.x = (event.getX(0) + event.getX(1)) / 2.0f;
			initialMultiTouchCenterPoint.y = (event.getY(0) + event.getY(1)) / 2.0f;
			initialMultiTouchZoom = mZoomControl.getZoomState().getZoom();
		}

		@Override
		public void onZooming(MotionEvent event, float relativeToStart) {
			try {
				// The pinch ratio maps to 1.5 times its base-2 logarithm: a ratio of 2 adds 1.5,
				// 0.5 subtracts 1.5, and a ratio near 1 is skipped by the threshold below. The
				// change is added to the zoom recorded at start, so each call sets an absolute
				// level rather than adding up.
				float dz = (float) (Math.log(relativeToStart) / Math.log(2) * 1.5);
				float calcZoom = initialMultiTouchZoom + dz;

				if(Math.abs(calcZoom - initialMultiTouchZoom)>0.001) {
					mZoomControl.zoom(calcZoom, initialMultiTouchCenterPoint.x, initialMultiTouchCenterPoint.y);
				}
			} catch (Exception ex) {
			}
		}
		
	}

	private class HdOnDoubleTapListener extends GestureDetector.SimpleOnDoubleTapListener {

		@Override
		public boolean onDoubleTapDownToUp(MotionEvent e) {
			// Sends the 5/6 pair twice with a 50 ms pause that blocks the calling thread, and
			// sends a third pair when the server type is 3.
			InputEventHelper.sendMouseEvent(5, (int) e.getX(), (int) e.getY(), 0);
			InputEventHelper.sendMouseEvent(6, (int) e.getX(), (int) e.getY(), 0);
			
			try {
				Thread.sleep(50);
			} catch (Exception ignored) {
			}
			
			InputEventHelper.sendMouseEvent(5, (int) e.getX(), (int) e.getY(), 0);
			InputEventHelper.sendMouseEvent(6, (int) e.getX(), (int) e.getY(), 0);
			
			if ( mServerInfo.getType() == 3 ) {
				InputEventHelper.sendMouseEvent(5, (int) e.getX(), (int) e.getY(), 0);
				InputEventHelper.sendMouseEvent(6, (int) e.getX(), (int) e.getY(), 0);
			}

			return true;
		}
	}

	/**
	 * Does not override onSingleTapDownToUp, so one-finger taps still record the shared history
	 * touch point.
	 */
	private class HdOnTapListener extends GestureDetector.SimpleOnTapListener{
		@Override
		public boolean onLongPress(MotionEvent e) {
			InputEventHelper.sendMouseEvent(8, (int) e.getX(), (int) e.getY(), 0);
			InputEventHelper.sendMouseEvent(9, (int) e.getX(), (int) e.getY(), 0);
			return true;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			InputEventHelper.sendMouseEvent(5, (int) e.getX(), (int) e.getY(), 0);
			InputEventHelper.sendMouseEvent(6, (int) e.getX(), (int) e.getY(), 0);
			return true;
		}
		
		/**
		 * A drag sends 5 at the original down point, 10 at the current point on each move, and 6
		 * on lift.
		 */
		@Override
        public boolean onSingleTapMoveStart(MotionEvent e) {
			InputEventHelper.sendMouseEvent(5, (int) e.getX(), (int) e.getY(), 0);
			return true;
		}

		@Override
		public boolean onSingleTapMove(MotionEvent e, int distanceX, int distanceY) {
			InputEventHelper.sendMouseEvent(10, (int) e.getX(), (int) e.getY(), 0);
			return true;
		}
		
		@Override
		public boolean onSingleTapMoveToUp(MotionEvent e) {
			InputEventHelper.sendMouseEvent(6, (int) e.getX(), (int) e.getY(), 0);
			return true;
		}
	}
	
}
