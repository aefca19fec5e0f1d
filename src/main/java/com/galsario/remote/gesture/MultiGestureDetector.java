/*
 * Turns raw multi-touch MotionEvents into two- and three-finger taps, pans, scrolls and pinch
 * zooms, reported through listeners set beforehand. onTouchEvent is the single entry point: it
 * branches on pointer count, then on the masked action, advancing the state held in mState. Copies
 * of the events at which the second and third fingers went down serve as origins for slop checks
 * and for computeScrollDirection, which classifies a two-finger move as zoom or one of four scroll
 * directions. Positions from the previous event are kept between calls so callbacks receive
 * per-event deltas.
 */
package com.galsario.remote.gesture;

import android.content.Context;
import android.content.res.Resources;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * @class MultiGestureDetector
 * 
 * @description 1. handle two fingers and three fingers tap 2. handle two fingers and three fingers pan 3.
 *              handle two fingers zoom
 * 
 */
public class MultiGestureDetector {
	private static final String TAG = "IRISView";
	private static final boolean DEBUG = false;

	static final int STATE_DEFAULT = 0;
	/**
	 * States are compared with ==, so the combined values ZOOM_MOVE (5) and SCROLL_MOVE (6) act as
	 * distinct refinements of MOVE (4), not as flags tested bit by bit.
	 */
	static final int STATE_TWO_POINTERS_DOWN = 1 << 0;
	static final int STATE_TWO_POINTERS_UP = 1 << 1;
	static final int STATE_TWO_POINTERS_MOVE = 1 << 2;
	static final int STATE_TWO_POINTERS_ZOOM_MOVE = 1 << 2 | 1 << 0;
	static final int STATE_TWO_POINTERS_SCROLL_MOVE = 1 << 2 | 1 << 1;
	static final int STATE_THREE_POINTERS_DOWN = 1 << 3;
	static final int STATE_THREE_POINTERS_UP = 1 << 4;
	static final int STATE_THREE_POINTERS_MOVE = 1 << 5;

	private int mState = STATE_DEFAULT;
	/**
	 * Last result of computeScrollDirection; it stops changing once scrolling has begun and is
	 * passed to onScrolling.
	 */
	private int mScrollDirection;

	/**
	 * Copy of the event at which the second finger went down, the origin for two-finger slop and
	 * direction checks.
	 */
	private MotionEvent mCurrentDownEvent;
	private MotionEvent mThreePointerDownEvent;

	private final float mScale;
	/**
	 * The squared slop lets move checks compare squared distances without a square root.
	 */
	private final int mTouchSlopSquare;

	/**
	 * Pointer positions from the previous handled event, used to produce per-event deltas.
	 */
	private float mLastY0, mLastX1, mLastY1;
	private float mLastX0;

	/**
	 * Finger spacing when zoom began, the divisor of the zoom factor; 100 until the first zoom
	 * sets it.
	 */
	private float mZoomStartedDistance = 100f;
	private final int mTouchSlop;
	/**
	 * Holds a Runnable that delivers a two-finger tap; onTouchEvent stores it here instead of
	 * calling the tap listener itself.
	 */
	Runnable callback;

	/**
	 * Touch slop comes from the platform's scaled value for this context, and screen density is
	 * kept in mScale.
	 */
	public MultiGestureDetector(Context context) {
		final Resources resources = context.getResources();
		float scale = resources.getDisplayMetrics().density;
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mTouchSlopSquare = mTouchSlop * mTouchSlop;
		mScale = scale;

	}

	public void setOnTwoFingerTapListener(OnFingerTapListener listener) {
		mOnTwoFingerTapListener = listener;
	}

	public void setOnThreeFingerTapListener(OnFingerTapListener listener) {
		mOnThreeFingerTapListener = listener;
	}

	public void setOnFingerZoomListener(OnFingerZoomListener listener) {
		mOnFingerZoomListener = listener;
	}

	public void setOnTwoFingerScrollListener(OnFingerScrollListener listener) {
		mOnTwoFingerScrollListener = listener;
	}

	public void setOnThreeFingerScrollListener(OnFingerScrollListener listener) {
		mOnThreeFingerScrollListener = listener;
	}

	public void setOnTwoFingerPanListener(OnFingerPanListener listener) {
		mOnTwoFingerPanListener = listener;
	}

	public void setOnThreeFingerPanListener(OnFingerPanListener listener) {
		mOnThreeFingerPanListener = listener;
	}

	/**
	 * Returns true only for events with two or three pointers. Pointer 0 is read up front because
	 * both handled branches use it for deltas.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		final int count = event.getPointerCount();
		final int action = event.getActionMasked();
		final float fx0 = event.getX(0);
		final float fy0 = event.getY(0);
		switch (count) {
		case 3:
			switch (action) {
			case MotionEvent.ACTION_POINTER_DOWN:
				// The previous copy is recycled before being replaced so it returns to the
				// platform's event pool.
				if (mThreePointerDownEvent != null) {
					mThreePointerDownEvent.recycle();
				}
				mThreePointerDownEvent = MotionEvent.obtain(event);
				// Three-finger tracking starts only if the third finger joins an unmoved
				// two-finger touch; after a two-finger move the state is left alone and this
				// contact yields no three-finger tap or pan.
				if (mState == STATE_TWO_POINTERS_DOWN) {
					mState = STATE_THREE_POINTERS_DOWN;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dff0x = event.getX(0) - mThreePointerDownEvent.getX(0);
				float dff0y = event.getY(0) - mThreePointerDownEvent.getY(0);

				float dff1x = event.getX(1) - mThreePointerDownEvent.getX(1);
				float dff1y = event.getY(1) - mThreePointerDownEvent.getY(1);
				float dff2x = event.getX(2) - mThreePointerDownEvent.getX(2);
				float dff2y = event.getY(2) - mThreePointerDownEvent.getY(2);
				float dis0 = dff0x * dff0x + dff0y * dff0y;
				float dis1 = dff1x * dff1x + dff1y * dff1y;
				float dis2 = dff2x * dff2x + dff2y * dff2y;

				if (mState == STATE_THREE_POINTERS_DOWN) {

					// Example with slop 8 (square 64): a finger moved by (5, 7) gives 74, which
					// exceeds 64 and starts a three-finger pan.
					if (dis0 > mTouchSlopSquare || dis1 > mTouchSlopSquare || dis2 > mTouchSlopSquare) {
						mState = STATE_THREE_POINTERS_MOVE;
					}
				}
				if (mState == STATE_THREE_POINTERS_MOVE) {
					if (mOnThreeFingerPanListener != null) {
						// Deltas are previous minus current position of pointer 0, so moving it
						// from x 200 to 190 reports dx = 10.
						mOnThreeFingerPanListener.onPanning(event, mLastX0 - fx0, mLastY0 - fy0);
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// A finger lifting before any finger passed the slop counts as a three-finger tap.
				if (mState == STATE_THREE_POINTERS_DOWN) {
					if (mOnThreeFingerTapListener != null)
						mOnThreeFingerTapListener.onFingerTap(event);
				}
				
				if(mState == STATE_THREE_POINTERS_DOWN || mState == STATE_THREE_POINTERS_MOVE ){
					mState = STATE_DEFAULT;
				}
				break;
			}
			mLastX0 = fx0;
			mLastY0 = fy0;
			ret = true;
			break;
		case 2:
			final float fx1 = event.getX(1);
			float fy1 = event.getY(1);
			switch (action) {
			case MotionEvent.ACTION_POINTER_DOWN:
				/*
				 * Save current status just after two fingers touched to screen.
				 */
				mState = STATE_TWO_POINTERS_DOWN;
				mLastX0 = fx0;
				mLastY0 = fy0;
				mLastX1 = fx1;
				mLastY1 = fy1;
				if (mCurrentDownEvent != null) {
					mCurrentDownEvent.recycle();
				}
				mCurrentDownEvent = MotionEvent.obtain(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				switch (mState) {
				case STATE_TWO_POINTERS_DOWN:
					if (mOnTwoFingerTapListener != null) {
						// The up event is copied because the Runnable runs later, after the system
						// may reuse the original.
						final MotionEvent upEvent = MotionEvent.obtain(event);
						callback = new Runnable() {

							@Override
							public void run() {
								mOnTwoFingerTapListener.onFingerTap(upEvent);

							}
						};
					}
					break;
				case STATE_TWO_POINTERS_ZOOM_MOVE:
					if (mOnFingerZoomListener != null) {
						mOnFingerZoomListener.onZoomEnded(event);
					}
					break;
				case STATE_TWO_POINTERS_SCROLL_MOVE:
					if (mOnTwoFingerScrollListener != null) {
						mOnTwoFingerScrollListener.onScrollEnded(event);
					}else if(mOnTwoFingerPanListener !=null){
						mOnTwoFingerPanListener.onPanEnded(event);
					}
				}
				// Any lift out of two pointers ends the two-finger gesture, whatever state it
				// reached.
				mState = STATE_DEFAULT;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx0 = mLastX0 - fx0;
				float dx1 = mLastX1 - fx1;
				float dy0 = mLastY0 - fy0;
				float dy1 = mLastY1 - fy1;

				// Displacements are measured from the second-finger down event, so the slop test
				// is cumulative rather than per event.
				dx0 = event.getX(0) - mCurrentDownEvent.getX(0);
				dy0 = event.getY(0) - mCurrentDownEvent.getY(0);
				dx1 = event.getX(1) - mCurrentDownEvent.getX(1);
				dy1 = event.getY(1) - mCurrentDownEvent.getY(1);

				float dis0 = dx0 * dx0 + dy0 * dy0;
				float dis1 = dx1 * dx1 + dy1 * dy1;

				/*
				 * STATE : two fingers down.
				 */
				if (mState == STATE_TWO_POINTERS_DOWN ) {
					/*
					 * if either finger moved beyond the touch slop, the two fingers are moving
					 */
					if (dis0 > mTouchSlopSquare || dis1 > mTouchSlopSquare) {
						mState = STATE_TWO_POINTERS_MOVE;
					}

				}
				/*
				 * STATE : two fingers move.
				 */
				float curdis = FloatMath.sqrt((fx1 - fx0) * (fx1 - fx0) + (fy1 - fy0) * (fy1 - fy0));

				if (mState == STATE_TWO_POINTERS_MOVE) {
					// Runs only while in MOVE. UNKNOWN keeps the state, so classification is
					// retried on the next move. Once scrolling starts, the direction stays fixed.
					mScrollDirection = computeScrollDirection(mCurrentDownEvent, event);
					switch (mScrollDirection) {
					case ScrollDirection.UNKNOWN:

						break;
					// Without a zoom listener the state stays MOVE, so the next move is classified
					// again.
					case ScrollDirection.ZOOM:
						if (mOnFingerZoomListener != null) {
							mState = STATE_TWO_POINTERS_ZOOM_MOVE;
							mOnFingerZoomListener.onZoomStarted(event);
							// Example: fingers 200 apart here and 300 apart later give onZooming a
							// factor of 1.5.
							mZoomStartedDistance = curdis;
						}
						break;
					default:
						// Any of the four scroll directions commits to scrolling, even when no
						// scroll listener is set.
						mState = STATE_TWO_POINTERS_SCROLL_MOVE;
						if (mOnTwoFingerScrollListener != null)
							mOnTwoFingerScrollListener.onScrollStarted(event);
					}
				}
				// Also runs on the event that just entered a state, so progress callbacks fire on
				// the same event as the started callback.
				if(mState == STATE_TWO_POINTERS_ZOOM_MOVE){
					if (mOnFingerZoomListener != null) {
						mOnFingerZoomListener.onZooming(event,curdis/mZoomStartedDistance);
					}
				}else if( mState == STATE_TWO_POINTERS_SCROLL_MOVE ){
					if (mOnTwoFingerScrollListener != null){
						mOnTwoFingerScrollListener.onScrolling(event, mLastX0 - fx0, mLastY0 - fy0, mScrollDirection);
					}
				}
				break;
			}
			mLastX0 = fx0;
			mLastY0 = fy0;
			mLastX1 = fx1;
			mLastY1 = fy1;
			ret = true;
			break;
		// Four pointers cancel any gesture in progress, and the event is reported as not consumed.
		case 4:
			mState = STATE_DEFAULT;
			break;
		// One pointer, or five or more, pass through unhandled.
		default:
			break;
		}

		return ret;
	}

	/**
	 * True when either component is nonzero, that is, when the pointer moved at all.
	 */
	private boolean checkMove(float dx, float dy) {
		if (dx != 0 || dy != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Compares both pointers' displacement from the down event: the sign of their dot product
	 * tells whether they move apart or together, and the change in finger spacing must also pass
	 * the slop for a zoom.
	 */
	private int computeScrollDirection(MotionEvent down, MotionEvent current) {
		int direction = ScrollDirection.UNKNOWN;
		float dx0 = down.getX(0);
		float dy0 = down.getY(0);
		float dx1 = down.getX(1);
		float dy1 = down.getY(1);
		float distance = (float) Math.sqrt((dx1 - dx0) * (dx1 - dx0) + (dy1 - dy0) * (dy1 - dy0));
		
		float tcx0 = current.getX(0);
		float tcy0 = current.getY(0);
		float tcx1 = current.getX(1);
		float tcy1 = current.getY(1);

		float cdx0 = tcx0 - dx0;
		float cdy0 = tcy0 - dy0;

		float cdx1 = tcx1 - dx1;
		float cdy1 = tcy1 - dy1;

		
		// Both fingers must have moved at all from their down positions; one still finger yields
		// UNKNOWN.
		if (checkMove(cdx0, cdy0) && checkMove(cdx1, cdy1)) {
			float currentDistance = (float) Math.sqrt((tcx1 - tcx0) * (tcx1 - tcx0) + (tcy1 - tcy0) * (tcy1 - tcy0));
			// Example: pointers moving by (-10, 0) and (10, 0) have dot product -100, so they
			// count as pulling apart if spacing changed by more than the slop.
			if (Math.abs((currentDistance - distance)) > mTouchSlop && (cdx0 * cdx1 + cdy0 * cdy1 <=0)) {
				direction = ScrollDirection.ZOOM;
				
			} else if (cdx0 * cdx1 + cdy0 * cdy1 >= 0) {
				// Axis and sign come from pointer 1 alone. Example: pointer 1 moving from (100,
				// 100) to (105, 140) has |40| >= |5| and its y grew, giving UP.
				if (Math.abs(cdy1) >= Math.abs(cdx1)) {
					/*
					 * Y move
					 */
					if (tcy1 >= dy1) {
						direction = ScrollDirection.UP;

					} else {
						direction = ScrollDirection.DOWN;

					}
				} else {
					/*
					 * X move
					 */
					if (tcx1 >= dx1) {
						direction = ScrollDirection.RIGHT;

					} else {
						direction = ScrollDirection.LEFT;

					}
				}
			}  
		}
		return direction;

	}

	/**
	 * Values returned by computeScrollDirection and passed as onScrolling's direction argument.
	 */
	public interface ScrollDirection {
		int UP = 1;
		int DOWN = 3;
		int RIGHT = 2;
		int LEFT = 4;
		int UNKNOWN = 0;
		int ZOOM = 5;
	}

	public interface OnFingerTapListener {
		void onFingerTap(MotionEvent event);
	}

	public interface OnFingerPanListener {
		void onPanStarted(MotionEvent event);

		void onPanning(MotionEvent event, float dx, float dy);

		void onPanEnded(MotionEvent event);
	}

	public interface OnFingerZoomListener {
		void onZoomStarted(MotionEvent event);

		/**
		 * zoom is the current finger spacing divided by the spacing when zoom started.
		 */
		void onZooming(MotionEvent event, float zoom);

		void onZoomEnded(MotionEvent event);
	}

	public interface OnFingerScrollListener {
		void onScrollStarted(MotionEvent event);

		/**
		 * dx and dy are pointer 0's previous minus current position.
		 */
		void onScrolling(MotionEvent event, float dx, float dy, int direction);

		void onScrollEnded(MotionEvent event);
	}

	private MultiGestureDetector.OnFingerZoomListener mOnFingerZoomListener;

	private MultiGestureDetector.OnFingerTapListener mOnTwoFingerTapListener;
	private MultiGestureDetector.OnFingerTapListener mOnThreeFingerTapListener;

	private MultiGestureDetector.OnFingerScrollListener mOnTwoFingerScrollListener;
	private MultiGestureDetector.OnFingerScrollListener mOnThreeFingerScrollListener;

	private MultiGestureDetector.OnFingerPanListener mOnTwoFingerPanListener;
	private MultiGestureDetector.OnFingerPanListener mOnThreeFingerPanListener;

	/**
	 * Maps a state value to its constant's name, or UNKNOWN for any other value.
	 */
	private String getStateString(int state) {
		String stateString;
		switch (state) {
		case STATE_DEFAULT:
			stateString = "STATE_DEFAULT";
			break;
		case STATE_TWO_POINTERS_DOWN:
			stateString = "STATE_TWO_POINTERS_DOWN";
			break;
		case STATE_TWO_POINTERS_MOVE:
			stateString = "STATE_TWO_POINTERS_MOVE";
			break;
		case STATE_TWO_POINTERS_UP:
			stateString = "STATE_TWO_POINTERS_UP";
			break;
		case STATE_TWO_POINTERS_ZOOM_MOVE:
			stateString = "STATE_TWO_POINTERS_ZOOM_MOVE";
			break;
		case STATE_THREE_POINTERS_DOWN:

			stateString = "STATE_THREE_POINTERS_DOWN";
			break;
		case STATE_THREE_POINTERS_MOVE:

			stateString = "STATE_THREE_POINTERS_MOVE";
			break;
		case STATE_TWO_POINTERS_SCROLL_MOVE:
			stateString = "STATE_TWO_POINTERS_SCROLL_MOVE";
			break;
		case STATE_THREE_POINTERS_UP:
			stateString = "STATE_THREE_POINTERS_UP";
			break;
		default:
			stateString = "UNKNOWN";
			break;
		}

		return stateString;
	}
}
