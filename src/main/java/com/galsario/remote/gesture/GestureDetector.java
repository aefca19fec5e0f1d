/*
 * Turns raw touch events into tap, drag, long-press and double-tap callbacks, and passes any event
 * with more than one pointer to a MultiGestureDetector instead. onTouch drives a small state
 * machine held in mState. A GestureHandler posts delayed TAP and LONG_PRESS messages that later
 * fire single-tap confirmation and long press on the handler's looper. The last down and up events
 * are kept between gestures so that the next down can be checked as a double tap. Listeners are
 * plain fields swapped through setters.
 */
package com.galsario.remote.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class GestureDetector implements View.OnTouchListener {

	private static final String TAG = "IRISView";
	/**
	 * Static, so every detector instance shares it. Only SimpleOnTapListener writes it, when a
	 * one-pointer tap lifts, and it holds (-1, -1) until then.
	 */
	protected static PointF mHistoryTouchPoint = new PointF(-1, -1);
	
	public PointF getHistoryTouchPoint() {
		return mHistoryTouchPoint;
	}

	private static final boolean DEBUG = false;

	/**
	 * Although declared as distinct bits, the states are held one at a time and compared by
	 * switch.
	 */
	private static final int STATE_DEFAULT = 0;
	private static final int STATE_TAP_DOWN = 1;
	private static final int STATE_TAP_MOVE = 1 << 1;
	private static final int STATE_TAP_UP = 1 << 2;
	private static final int STATE_DOUBLE_TAP_DOWN = 1 << 3;
	private static final int STATE_DOUBLE_TAP_MOVE = 1 << 4;
	private static final int STATE_DOUBLE_TAP_UP = 1 << 5;
	
	private int mState;	
	
    /**
     * The listener that is used to notify when gestures occur.
     * If you want to listen for all the different gestures then implement
     * this interface. If you only want to listen for a subset it might
     * be easier to extend {@link SimpleOnTapListener}.
     */
    // ////////// Tap ////////////
    public interface OnTapListener {

        // show move
        public boolean onSingleTapMoveStart(MotionEvent e);
        public boolean onSingleTapMove(MotionEvent e, int distanceX, int distanceY);
        public boolean onSingleTapMoveToUp(MotionEvent e);
        
        // show down
        public boolean onSingleTapDown(MotionEvent e);
        public boolean onSingleTapDownToUp(MotionEvent e);

        // show tap
        public boolean onLongPress(MotionEvent e);
        public boolean onSingleTapConfirmed(MotionEvent e);
    }
    
    // ////////// Double Tap ////////////   
    public interface OnDoubleTapListener {

        // show move
        public boolean onDoubleTapMoveStart(MotionEvent e);
        public boolean onDoubleTapMove(MotionEvent e, int distanceX, int distanceY);
        public boolean onDoubleTapMoveToUp(MotionEvent e);
        
        // show down
        public boolean onDoubleTapDown(MotionEvent e);
        public boolean onDoubleTapDownToUp(MotionEvent e);
    }
    
    /**
     * Don't want to implement all the methods for classes that
     * implement {@link OnTapListener}? Extend this class.
     */
    public static class SimpleOnTapListener implements OnTapListener {
    	
		@Override public boolean onSingleTapDown(MotionEvent e) {return false;}
		@Override public boolean onSingleTapDownToUp(MotionEvent e) {
			// record touch position
			if (e.getPointerCount() == 1) {
				mHistoryTouchPoint = new PointF(e.getX(), e.getY());
			}
			return false;
		}
		@Override public boolean onSingleTapMoveStart(MotionEvent e) {return false;}
		@Override public boolean onSingleTapMove(MotionEvent e, int distanceX, int distanceY) {return false;}
		@Override public boolean onSingleTapMoveToUp(MotionEvent e) {return false;}
        
        @Override public boolean onLongPress(MotionEvent e) {return false;}
        @Override  public boolean onSingleTapConfirmed(MotionEvent e) {return false;}
    }
    
    public static class SimpleOnDoubleTapListener implements OnDoubleTapListener {
    	
		@Override public boolean onDoubleTapDown(MotionEvent e) {return false;}
		@Override public boolean onDoubleTapDownToUp(MotionEvent e) {return false;}
		@Override public boolean onDoubleTapMoveStart(MotionEvent e) {return false;}
		@Override public boolean onDoubleTapMoveToUp(MotionEvent e) {return false;}
		@Override public boolean onDoubleTapMove(MotionEvent e, int distanceX,
				int distanceY) {return false;}       
    }
    
    /**
     * Read once when the class loads, from system defaults rather than from any Context.
     */
    private static final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    
    private static final int LONG_PRESS = 0;
    private static final int TAP = 1;    

    /**
     * Tap, drag and long-press callbacks can go to different objects. setOnTapListener fills all
     * three, so the narrower setters must be called after it to take effect.
     */
    private OnTapListener mOnTapListener;
    private OnTapListener mOnLongPressListener;
    private OnTapListener mOnDragListener;
    private OnDoubleTapListener mOnDoubleTapListener;
    private OnDoubleTapListener mOnDoubleDragListener;
    
    /**
     * Squared slops let distance checks compare squared pixel distances without a square root.
     */
    private int mTouchSlopSquare;
    private int mDoubleTapSlopSquare;
    
    private boolean mIsLongPressEnabled;
    private boolean mIsMultiTouchMode;
    
    /**
     * True between a single-finger down and its up or cancel. The TAP message checks it, so a tap
     * is confirmed only after the finger lifts.
     */
    private boolean mStillDown;
    private boolean mIsInLongPress;
    private float mLastMotionY;
    private float mLastMotionX;
    /**
     * Both hold private copies made with MotionEvent.obtain, and each is recycled before it is
     * replaced.
     */
    private MotionEvent mCurrentDownEvent;
    private MotionEvent mPreviousUpEvent;
    
    private MultiGestureDetector mMultiGestureDetector;
    private GestureHandler mHandler;

/**
 * Delayed TAP and LONG_PRESS messages run on the looper of the thread that constructs the
 * detector.
 */
public GestureDetector(Context context) {
    
    mIsLongPressEnabled = true;
    mIsMultiTouchMode = false;

    mStillDown = false;
    mIsInLongPress = false;
    
    mState = STATE_DEFAULT;

    mMultiGestureDetector = new MultiGestureDetector(context);
    mHandler = new GestureHandler();
    
    init(context);
}

/**
 * Same setup, but delayed messages are delivered on the given handler's looper.
 */
public GestureDetector(Context context, Handler handler) {
    
    mIsLongPressEnabled = true;
    mIsMultiTouchMode = false;

    mStillDown = false;
    mIsInLongPress = false;
    
    mState = STATE_DEFAULT;

    mMultiGestureDetector = new MultiGestureDetector(context);
    mHandler = new GestureHandler(handler);
    
    init(context);
}

public void setOnTapListener(OnTapListener listener) {
    mOnTapListener = listener;
    mOnDragListener = listener;
    mOnLongPressListener = listener;
}

public void setOnDragListener(OnTapListener listener ) {
	mOnDragListener = listener;
}

public void setOnLongPressListener(OnTapListener listener ) {
	mOnLongPressListener = listener;
}

public void setOnDoubleTapListener(OnDoubleTapListener listener) {
    mOnDoubleTapListener = listener;
}

public void setOnDoubleDragListener(OnDoubleTapListener listener ) {
	mOnDoubleDragListener = listener;
}

public void setOnFingerZoomListener(MultiGestureDetector.OnFingerZoomListener listener ) {
	mMultiGestureDetector.setOnFingerZoomListener(listener);
}

public void setOnThreeFingerTapListener(MultiGestureDetector.OnFingerTapListener listener ) {
	mMultiGestureDetector.setOnThreeFingerTapListener(listener);
}

public void setOnTwoFingerTapListener(MultiGestureDetector.OnFingerTapListener listener ) {
	mMultiGestureDetector.setOnTwoFingerTapListener(listener);
}

public void setOnTwoFingerScrollListener(MultiGestureDetector.OnFingerScrollListener listener ) {
	mMultiGestureDetector.setOnTwoFingerScrollListener(listener);
}

public void setOnThreeFingerScrollListener(MultiGestureDetector.OnFingerScrollListener listener ) {
	mMultiGestureDetector.setOnThreeFingerScrollListener(listener);
}

public void setOnTwoFingerPanListener(MultiGestureDetector.OnFingerPanListener listener ) {
	mMultiGestureDetector.setOnTwoFingerPanListener(listener);
}

public void setOnThreeFingerPanListener(MultiGestureDetector.OnFingerPanListener listener ) {
	mMultiGestureDetector.setOnThreeFingerPanListener(listener);
}

/**
 * For example, a touch slop of 8 px stores 64, so a move of (6, 8), squared 100, leaves the slop
 * while (4, 4), squared 32, does not.
 */
private void init(Context context) {
    final ViewConfiguration configuration = ViewConfiguration.get(context);
    final int touchSlop = configuration.getScaledTouchSlop();
    final int doubleTapSlop = configuration.getScaledDoubleTapSlop();
    mTouchSlopSquare = touchSlop * touchSlop;
    mDoubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
}

/**
 * Returns true for every single-pointer event; for multi-pointer events it returns whatever the
 * MultiGestureDetector reports.
 */
@Override
public boolean onTouch(View v, MotionEvent event) {
	
	//add single gesture detect
    boolean retValue = false;
    final int action = event.getActionMasked();

    
    boolean hasTapMessage;
    
	
	//add multi gesture detect  
	if(event.getPointerCount() >1){	
		mIsMultiTouchMode = true;
		this.cancel();
		
        if(mMultiGestureDetector!=null)
        	retValue |= mMultiGestureDetector.onTouchEvent(event);

	} else {
		// Once back to one pointer, the mode flag clears when that last finger lifts or the
		// gesture is cancelled.
		if(mIsMultiTouchMode && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)){
			mIsMultiTouchMode = false;
		}
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mIsMultiTouchMode = false;
			// A new down replaces any single-tap confirmation still waiting from the previous tap.
			hasTapMessage = mHandler.hasMessages(TAP);	
			if (hasTapMessage) {
				mHandler.removeMessages(TAP);
			}
			
			// double tap check
            mState = STATE_TAP_DOWN;
	        // This check runs before mCurrentDownEvent is replaced, so it compares the previous
	        // down with this one. If it matches but no double-tap listener is set, the state stays
	        // STATE_TAP_DOWN and no TAP message is posted, so the second tap gets no confirmation.
	        if (mCurrentDownEvent != null && mPreviousUpEvent != null &&
	                isConsideredDoubleTap(mCurrentDownEvent, mPreviousUpEvent, event)) {
	        	// double tap check
	            if (mOnDoubleTapListener != null) {
	            	mState = STATE_DOUBLE_TAP_DOWN;
	            	retValue |= mOnDoubleTapListener.onDoubleTapDown(event);
	            }
	        } else{
	            //This is a first tap
				mHandler.sendEmptyMessageDelayed(TAP, DOUBLE_TAP_TIMEOUT);
	        }
			
			// Recycling must follow the double-tap check above, which still reads the previous
			// down.
			if (mCurrentDownEvent != null) mCurrentDownEvent.recycle();
			
			mLastMotionX = event.getX();
			mLastMotionY = event.getY();
			mStillDown = true;
			mIsInLongPress = false;
			mCurrentDownEvent = MotionEvent.obtain(event);
			
			if (mIsLongPressEnabled) {
				mHandler.removeMessages(LONG_PRESS);
				// Long press is timed from the event's own uptime timestamp. With a 100 ms tap
				// timeout and a 500 ms long-press timeout, it fires 600 ms after the down unless
				// it is cancelled.
				mHandler.sendEmptyMessageAtTime(LONG_PRESS,
						mCurrentDownEvent.getEventTime() + TAP_TIMEOUT
								+ LONGPRESS_TIMEOUT);
			}
	        if (mOnTapListener != null) {
	        	retValue |= mOnTapListener.onSingleTapDown(event);
	        }
	        
	        
			break;
			
		case MotionEvent.ACTION_UP:
			// run the pending multi-finger callback, if any
		    if(mMultiGestureDetector.callback != null){
		    	mMultiGestureDetector.callback.run();
		    	mMultiGestureDetector.callback = null;
		    	mState = STATE_DEFAULT;
		    }
			
			// After a long press has fired, the up produces no tap, drag or double-tap end
			// callback.
			if (!mIsInLongPress) {			
				switch (mState) {
				case STATE_TAP_DOWN:
					if (mOnTapListener != null) 
						retValue |= mOnTapListener.onSingleTapDownToUp(event);	
					break;
				case STATE_TAP_MOVE:
					if ( mOnDragListener != null ) 
						retValue |= mOnDragListener.onSingleTapMoveToUp(event);				
					break;
				case STATE_DOUBLE_TAP_DOWN:
					if ( mOnDoubleTapListener != null )
						retValue |= mOnDoubleTapListener.onDoubleTapDownToUp(event);
					break;
				case STATE_DOUBLE_TAP_MOVE:
					if ( mOnDoubleDragListener != null )
						retValue |= mOnDoubleDragListener.onDoubleTapMoveToUp(event);
					break;
				}
			}		
			
		    if (mPreviousUpEvent != null) {
		        mPreviousUpEvent.recycle();
		    }
			// Stored so the next down can be tested as a double tap. The TAP message stays
			// pending, so onSingleTapConfirmed can still fire after the timeout.
			mPreviousUpEvent = MotionEvent.obtain(event);

			mState = STATE_DEFAULT;
			mIsInLongPress = false;
			mStillDown = false;
			mHandler.removeMessages(LONG_PRESS);
			break;
			
			
		// Cancel keeps the stored down and up events, so a later down can still be matched against
		// them as a double tap.
		case MotionEvent.ACTION_CANCEL:
			this.cancel();
			break;
			
		case MotionEvent.ACTION_MOVE:
			// Moves are ignored once a long press has fired, and before any down has been seen.
			if (mIsInLongPress || mCurrentDownEvent == null) {
				break;
			}
			
			// scrollX and scrollY are the step since the last event, while deltaX and deltaY
			// measure from the original down; all are truncated to whole pixels.
			int scrollX = (int) (event.getX() - mLastMotionX);
			int scrollY = (int) (event.getY() - mLastMotionY);

			mLastMotionX = event.getX();
			mLastMotionY = event.getY();
			
			int deltaX = (int) (event.getX() - mCurrentDownEvent.getX());
			int deltaY = (int) (event.getY() - mCurrentDownEvent.getY());

			int distance = (deltaX * deltaX) + (deltaY * deltaY);
			// Leaving the slop cancels the pending single tap and long press, so a drag never
			// reports either.
			if (distance > mTouchSlopSquare) {
				// cancel messages
				mHandler.removeMessages(TAP);
				mHandler.removeMessages(LONG_PRESS);	
			}
			
			switch (mState) {
			// STATE_DEFAULT means no single-finger press is active, for example after a cancel or
			// multi-touch, so the move is dropped.
			case STATE_DEFAULT:
				break;
				
			case STATE_TAP_DOWN:				
				if (distance > mTouchSlopSquare) {
					// The drag-start callback receives the stored down event rather than this
					// move, so it reports where the finger first landed.
					mState = STATE_TAP_MOVE;
					if (mOnDragListener != null) 
						retValue |= mOnDragListener.onSingleTapMoveStart(mCurrentDownEvent);
				}
				break;
				
			case STATE_TAP_MOVE:
				if (mOnDragListener != null) 
					retValue |= mOnDragListener.onSingleTapMove(event, scrollX, scrollY);
				break;
				
			case STATE_DOUBLE_TAP_DOWN:
				if (distance > mTouchSlopSquare) {
					mState = STATE_DOUBLE_TAP_MOVE;
					if ( mOnDoubleDragListener != null )
						retValue |= mOnDoubleDragListener.onDoubleTapMoveStart(mCurrentDownEvent);						
				}
				break;
				
			case STATE_DOUBLE_TAP_MOVE:
				if ( mOnDoubleDragListener != null )
					retValue |= mOnDoubleDragListener.onDoubleTapMove(event, scrollX, scrollY);					
				break;
			}
			break;		}
		
		retValue = true; // single-touch events are always consumed
	
	}

    return retValue;

}

/**
 * Cancels pending messages and resets the gesture state
 */
private void cancel () {
	// Clears only pending messages and the gesture state; the multi-touch flag and the stored
	// events stay as they are.
	mHandler.removeMessages(TAP);
	mHandler.removeMessages(LONG_PRESS);
	mStillDown = false;
	mState = STATE_DEFAULT;
	mIsInLongPress = false;
}

/**
 * The first up event is not consulted. A match needs the second down within the double-tap timeout
 * of the first down and closer than the double-tap slop. For example, offsets of (3, 4) give 25,
 * under a slop of 8 squared (64). Coordinates are truncated before subtracting.
 */
private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp,
        MotionEvent secondDown) {
	boolean retValue = false;
    if (secondDown.getEventTime() - firstDown.getEventTime() <= DOUBLE_TAP_TIMEOUT) {
        int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
        int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
        retValue = (deltaX * deltaX + deltaY * deltaY < mDoubleTapSlopSquare);
    }
    return retValue;
}
/**
 * Runs from the LONG_PRESS message. Marking the long press makes later moves and the up produce
 * nothing, and removing TAP stops a single-tap confirmation.
 */
private void dispatchLongPress() {
	mIsInLongPress = true;
	mHandler.removeMessages(TAP);
	if (mOnLongPressListener != null) {
		mOnLongPressListener.onLongPress(mCurrentDownEvent);
	}
}

/**
 * Set whether longpress is enabled, if this is enabled when a user
 * presses and holds down you get a longpress event.
 * @param isLongpressEnabled
 */
public void setLongPressEnabled ( boolean isLongpressEnabled ) {
	this.mIsLongPressEnabled = isLongpressEnabled;	
}

/**
 * Clears both single- and multi-finger listeners; events are still processed but reach no
 * callbacks.
 */
public void removeAllListeners() {
    mOnDoubleTapListener = null;
    mOnDoubleDragListener = null;
    
    mOnTapListener = null;
    mOnLongPressListener = null;
    mOnDragListener = null;
    
    mMultiGestureDetector.setOnFingerZoomListener(null);
    mMultiGestureDetector.setOnThreeFingerPanListener(null);
    mMultiGestureDetector.setOnThreeFingerScrollListener(null);
    mMultiGestureDetector.setOnThreeFingerTapListener(null);
    mMultiGestureDetector.setOnTwoFingerPanListener(null);
    mMultiGestureDetector.setOnTwoFingerTapListener(null);
    mMultiGestureDetector.setOnTwoFingerScrollListener(null);
}

/**
 * Handles only TAP and LONG_PRESS; any other message code throws.
 */
private class GestureHandler extends Handler {

	GestureHandler() {
		
	}
	
	GestureHandler(Handler handler) {
		super(handler.getLooper());
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case LONG_PRESS:
			dispatchLongPress();
			break;
		case TAP:
			// A TAP that arrives while a finger is still down is dropped. Otherwise it reports the
			// stored down event, not the up.
			if ( mOnTapListener != null && !mStillDown) {
				mOnTapListener.onSingleTapConfirmed(mCurrentDownEvent);
			}
			break;
		default:
			throw new RuntimeException("Unknown message " + msg);
		}
	}
}

}
