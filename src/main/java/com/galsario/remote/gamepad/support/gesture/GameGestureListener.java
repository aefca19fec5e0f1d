/*
 * Routes detected gestures to configurable GestureAction objects. Each setter stores an action
 * and, when it is non-null, installs the matching listener in an inherited GameListener field;
 * bindDetector must run after the setters for the detector to see them. Listeners read the action
 * fields at callback time, so a replaced action takes effect without rebinding. Setting an action
 * to null leaves its listener installed but makes its callbacks do nothing. One-finger taps and
 * double taps share the tap action, single-tap and double-tap drags share the drag action, and
 * two-finger tap and scroll each have their own.
 */
package com.galsario.remote.gamepad.support.gesture;

import android.view.MotionEvent;

import com.galsario.remote.gesture.GestureDetector;
import com.galsario.remote.gesture.MultiGestureDetector;

public class GameGestureListener extends GameListener {
    private static final String TAG = "IRISView";
    private static final boolean DEBUG = false;

    private GestureAction mOneFingerTapAction;
    private GestureAction mOneFingerLongPressAction;
    private GestureAction mOneFingerDragAction;

    private GestureAction mTwoFingerTapAction;
    private GestureAction mTwoFingerDragAction;

    public GameGestureListener() {
    }

    /**
     * Installs both a single-tap and a double-tap listener, so this one action also answers double
     * taps, where it is clicked twice.
     */
    public void setSingleTapAction(GestureAction action) {
        this.mOneFingerTapAction = action;
        if (action != null) {
            this.mTapListener = new GameOnTapListener();
            this.mDoubleTapListener = new GameOnDoubleTapListener();
        }
    }

    public void setSingleHoldAction(GestureAction action) {
        this.mOneFingerLongPressAction = action;
        if (action != null) {
            this.mLongPressListener = new GameOnHoldListener();
        }
    }

    /**
     * Installs listeners both for a drag that begins from a single tap and for one that begins
     * from a double tap; both drive this same action.
     */
    public void setSingleDragAction(GestureAction action) {
        this.mOneFingerDragAction = action;
        if (action != null) {
            this.mDragListener = new GameOnDragListener();
            this.mDoubleDragListener = new GameOnDoubleDragListener();
        }
    }

    public void setTwoFingerTapAction(GestureAction action) {
        this.mTwoFingerTapAction = action;
        if (action != null) {
            mOnTwoFingerTapListener = new GameOnTwoFingerTapListener();
        }
    }

    /**
     * A non-null action replaces any two-finger scroll listener already set, including one
     * installed by a subclass constructor.
     */
    public void setTwoFingerDragAction(GestureAction action) {
        this.mTwoFingerDragAction = action;
        if (action != null) {
            mOnTwoFingerScrollListener = new GameOnTwoFingerScrollListener();
        }
    }


    /**
     * Turns the single-tap drag sequence into down, repeated moves and up on the drag action; each
     * callback returns true whether or not an action is set.
     */
    private class GameOnDragListener extends GestureDetector.SimpleOnTapListener {
        public GameOnDragListener() {
        }

        @Override
        public boolean onSingleTapMoveStart(MotionEvent ev) {
            if (mOneFingerDragAction != null) {
                mOneFingerDragAction.doDown(ev);
                return true;
            }
            return true;
        }

        @Override
        public boolean onSingleTapMove(MotionEvent ev, int x, int y) {
            if (mOneFingerDragAction != null) {
                // x and y are handed to doMove unchanged as its moveDx and moveDy.
                mOneFingerDragAction.doMove(ev, x, y);
                return true;
            }
            return true;
        }

        @Override
        public boolean onSingleTapMoveToUp(MotionEvent ev) {
            if (mOneFingerDragAction != null) {
                mOneFingerDragAction.doUp(ev);
                return true;
            }
            return true;
        }
    }


    /**
     * A long press becomes a full click on the hold action, that is down followed by up.
     */
    private class GameOnHoldListener extends GestureDetector.SimpleOnTapListener {

        @Override
        public boolean onLongPress(MotionEvent ev) {
            if (mOneFingerLongPressAction != null) {
                mOneFingerLongPressAction.doClick(ev);
                return true;
            }
            return true;
        }
    }

    private class GameOnTapListener extends GestureDetector.SimpleOnTapListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev) {
            if (mOneFingerTapAction != null) {
                mOneFingerTapAction.doClick(ev);
                return true;
            }
            return true;
        }
    }


    /**
     * Same down, move, up mapping as GameOnDragListener, but for drags that begin from a double
     * tap.
     */
    private class GameOnDoubleDragListener extends GestureDetector.SimpleOnDoubleTapListener {
        public GameOnDoubleDragListener() {
        }

        @Override
        public boolean onDoubleTapMoveStart(MotionEvent ev) {
            if (mOneFingerDragAction != null) {
                mOneFingerDragAction.doDown(ev);
                return true;
            }
            return true;
        }

        @Override
        public boolean onDoubleTapMove(MotionEvent ev, int x, int y) {
            if (mOneFingerDragAction != null) {
                mOneFingerDragAction.doMove(ev, x, y);
                return true;
            }
            return true;
        }

        @Override
        public boolean onDoubleTapMoveToUp(MotionEvent ev) {
            if (mOneFingerDragAction != null) {
                mOneFingerDragAction.doUp(ev);
                return true;
            }
            return true;
        }
    }


    private class GameOnDoubleTapListener extends GestureDetector.SimpleOnDoubleTapListener {
        @Override
        public boolean onDoubleTapDownToUp(MotionEvent ev) {

            if (mOneFingerTapAction != null) {
                // A double tap gives two full clicks of the tap action back to back, with no delay
                // between them.
                mOneFingerTapAction.doClick(ev);
                mOneFingerTapAction.doClick(ev);
                return true;
            }
            return true;
        }

    }

    /**
     * Two-finger taps click the two-finger tap action; unlike the one-finger listeners this
     * callback returns no value.
     */
    public class GameOnTwoFingerTapListener implements MultiGestureDetector.OnFingerTapListener {

        @Override
        public void onFingerTap(MotionEvent ev) {
            if (mTwoFingerTapAction != null) {
                mTwoFingerTapAction.doClick(ev);
            }
            return;
        }

    }

    public class GameOnTwoFingerScrollListener implements MultiGestureDetector.OnFingerScrollListener {

        @Override
        public void onScrollStarted(MotionEvent ev) {
            if (mTwoFingerDragAction != null) {
                mTwoFingerDragAction.doDown(ev);
            }

        }

        @Override
        public void onScrolling(MotionEvent ev, float x, float y, int direction) {
            if (mTwoFingerDragAction != null) {
                // Scroll distances are negated and truncated before doMove; e.g. x 4.7 and y -2.2
                // become moveDx -4 and moveDy 2.
                mTwoFingerDragAction.doMove(ev, (int) -x, (int) -y);
            }
        }

        @Override
        public void onScrollEnded(MotionEvent ev) {
            if (mTwoFingerDragAction != null) {
                mTwoFingerDragAction.doUp(ev);
            }
        }

    }
}
