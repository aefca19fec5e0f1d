/*
 * Describes what a gesture does on the remote side as down, move and up steps. The base
 * constructor turns the click type into a down/up message pair, using -1 for NONE so subclasses
 * skip those steps, and doClick is just down followed by up. Every subclass step checks the
 * GestureInfo enabled flag on each call, so toggling it takes effect without rebuilding the
 * action. TouchAndCursorPosAction and CursorPosAction send scaled relative moves through
 * sendMouseEventX, while TouchPosAction sends absolute touch coordinates through sendMouseEvent.
 */
package com.galsario.remote.gamepad.support.gesture;

import android.view.MotionEvent;

import com.galsario.remote.gamepad.dialog.GamepadGestureMapDialog;
import com.galsario.remote.gamepad.profile.dao.GestureInfo;
import com.galsario.remote.utils.InputEventHelper;

public abstract class GestureAction {

	/**
	 * mMoveMsg is assigned only by the two cursor subclasses; TouchPosAction never reads it.
	 */
	protected int mDownMsg, mUpMsg,mMoveMsg;

	private static final String TAG = "Gamepad";
	private static final boolean DEBUG=false;

	protected GestureInfo mGestureInfo;
	
	public GestureAction(GamepadGestureMapDialog.MouseClickType mouseType, GestureInfo gi) {
		// A null mouseType throws NullPointerException at this switch.
		switch (mouseType) {
			case LEFT:
				mDownMsg = 5;
				mUpMsg   = 6;
				break;
			case RIGHT:
				mDownMsg = 8;
				mUpMsg   = 9;
				break;
			case MIDDLE:
				mDownMsg = 14;
				mUpMsg = 15;
				break;
			case NONE:
				mDownMsg = -1;
				mUpMsg   = -1;
				break;
		}

		mGestureInfo=gi;
	}

	public void doClick(final MotionEvent ev){
		this.doDown(ev);
		this.doUp(ev);
	}

	public boolean isEnable(){
		// Read on every call, so gi must be non-null or every do-method throws.
		return mGestureInfo.isEnabled();
	}
	
	public abstract void doDown(final MotionEvent ev);
	public abstract void doMove(final MotionEvent ev, int moveDx, int moveDy);
	public abstract void doUp(final MotionEvent ev);

	
	
	/**
	 * 向远程桌面发送合适的消息，保持触点和mouse位置相同<br>
	 * 使用相对移动消息（138 / 139）<br>
	 * 该消息用相对移动的策略保持手指触点和mouse位置相同
	 *
	 */
	public static class TouchAndCursorPosAction extends GestureAction{

		private float moveFactor=1.0f;
		public TouchAndCursorPosAction(GamepadGestureMapDialog.MouseClickType mouseType, GestureInfo gi) {
			super(mouseType, gi);
			// MOVE sets -1, which makes doMove send nothing, so only down and up reach the remote.
			switch (gi.getMoveMode()) {
				case MOVEREL:
					mMoveMsg = 138;
					break;
				case MOVERELEX:
					mMoveMsg = 139;
					break;
				case MOVE:
					mMoveMsg = -1;
					break;
			}

		}

		@Override
		public void doDown(MotionEvent ev) {
			if (!isEnable()) {
				return;
			}
			if (mDownMsg < 0) {
				return;
			}
			// Down carries the touch point, while up always sends 0, 0.
			InputEventHelper.sendMouseEventX(mDownMsg, (int)ev.getX(), (int)ev.getY(), 0);
		}

		@Override
		public void doMove(final MotionEvent ev, int moveDx, int moveDy) {
			if (!isEnable()) {
				return;
			}
			// The deltas are scaled and then truncated: at sensitivity 15 (factor 1.5), moveDx 3
			// becomes 4 and moveDy -3 becomes -4.
			if (mMoveMsg<0) {
				return;
			}

			/* arg1 argv2 is offset base on pre arg;  */
			InputEventHelper.sendMouseEventX(mMoveMsg,
					(int)(moveDx * moveFactor), (int)(moveDy * moveFactor), 0);
		}

		@Override
		public void doUp(MotionEvent ev) {
			if (!isEnable()) {
				return;
			}
			if (mUpMsg<0) {
				return;
			}
			InputEventHelper.sendMouseEventX(mUpMsg, 0, 0, 0);
		}

		/**
		 * Zero or negative values are ignored and keep the previous factor; each unit adds 0.1, so
		 * 10 gives about the default 1.0.
		 */
		public void setSensitivity(int sen){
			if(sen>0)
				moveFactor=sen*0.1f;
		}
	}

	/**
	 * Same message choice, scaling and enable checks as TouchAndCursorPosAction, kept as a
	 * separate copy, so a change to one class does not reach the other.
	 */
	public static class CursorPosAction extends GestureAction{
		private float moveFactor=1.0f;
		public CursorPosAction(GamepadGestureMapDialog.MouseClickType mouseType, GestureInfo gi) {
			super(mouseType, gi);
			switch (gi.getMoveMode()) {
				case MOVEREL:
					mMoveMsg = 138;
					break;
				case MOVERELEX:
					mMoveMsg = 139;
					break;
				case MOVE:
					mMoveMsg = -1;
					break;
			}
		}

		@Override
		public void doDown(MotionEvent ev) {
			if (!isEnable()) {
				return;
			}
			if (mDownMsg < 0) {
				return;
			}
			// Unlike TouchAndCursorPosAction, down sends 0, 0 rather than the touch point.
			InputEventHelper.sendMouseEventX(mDownMsg, 0, 0, 0);
		}

		@Override
		public void doMove(MotionEvent ev, int moveDx, int moveDy) {
			if (!isEnable()) {
				return;
			}
			if (mMoveMsg<0) {
				return;
			}
			/* arg1 argv2 is offset base on pre arg;  */
			InputEventHelper.sendMouseEventX(mMoveMsg,
					(int)(moveDx * moveFactor), (int)(moveDy * moveFactor), 0);
		}

		@Override
		public void doUp(MotionEvent ev) {
			if (!isEnable()) {
				return;
			}
			if (mUpMsg<0) {
				return;
			}
			InputEventHelper.sendMouseEventX(mUpMsg, 0, 0, 0);
		}

		public void setSensitivity(int sen){
			if(sen>0)
				moveFactor=sen*0.1f;
		}
	}
	
	/**
	 * 直接向远程桌面发送屏幕点击坐标。相当于鼠标穿透屏幕直接点击游戏画面上的点</br>
	 * 移动时使用消息 10
	 *
	 */
	public static class TouchPosAction extends GestureAction{
		public TouchPosAction(GamepadGestureMapDialog.MouseClickType mouseType, GestureInfo gi) {
			super(mouseType, gi);
		}

		@Override
		public void doDown(MotionEvent ev) {
			if (!isEnable()) {
				return;
			}
			if (mDownMsg<0) {
				return;
			}
			// Absolute coordinates go through sendMouseEvent here, not the sendMouseEventX used by
			// the cursor actions.
			InputEventHelper.sendMouseEvent(mDownMsg, (int)ev.getX(), (int)ev.getY(), 0);
		}

		@Override
		public void doMove(MotionEvent ev, int moveDx, int moveDy) {
			if (!isEnable()) {
				return;
			}
            // Only MOVE mode sends moves, and it sends the event's own position while ignoring
            // moveDx and moveDy; there is no NONE check, so a drag still moves when the click type
            // is NONE.
            if(mGestureInfo.getMoveMode()== GamepadGestureMapDialog.MoveModeType.MOVE) {
				InputEventHelper.sendMouseEvent(10,
				(int) ev.getX(), (int) ev.getY(), 0);
			}
		}

		@Override
		public void doUp(MotionEvent ev) {
			if (!isEnable()) {
				return;
			}
			if (mUpMsg<0) {
				return;
			}
			// Up also carries the touch point here, whereas the cursor actions send 0, 0.
			InputEventHelper.sendMouseEvent(mUpMsg, (int)ev.getX(), (int)ev.getY(), 0);
		}
	}
}
