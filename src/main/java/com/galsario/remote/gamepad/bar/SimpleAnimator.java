/*
 * Moves an integer toward a target at a fixed rate per millisecond of animation time.
 * setTargetValue starts a run, or jumps at once when the speed is zero. The caller then polls
 * updateValue, which adds speed times the elapsed time and clamps at the target, until isFinished
 * is true.
 */
package com.galsario.remote.gamepad.bar;

import android.view.animation.AnimationUtils;

public class SimpleAnimator {
	boolean mFinished = true;
	private int mCurrValue, mTargetValue;
	private float mSpeed;
	private long mLastUpdateTimestamp;

	public int getCurrValue() {
		return mCurrValue;
	}

	public boolean updateValue() {
		if(mFinished || mSpeed == 0) return false;
		final long timestamp = mLastUpdateTimestamp;
		mLastUpdateTimestamp =
				AnimationUtils.currentAnimationTimeMillis();
		final int interval = (int)(mLastUpdateTimestamp - timestamp);
		// With speed 0.5 and 16 ms elapsed, the value grows by 8. The sign of the speed must point
		// toward the target, or the clamp below never triggers.
		mCurrValue += (int)(mSpeed * interval);

		if( (mSpeed > 0 && mCurrValue >= mTargetValue) ||
		    (mSpeed < 0 && mCurrValue <= mTargetValue) ) {
			mCurrValue = mTargetValue;
			mFinished = true;
		}
		return true;
	}

	public void setTargetValue(int newValue, float newSpeed) {
		mTargetValue = newValue;
		if(newSpeed == 0f) {
			// Immediately update.
			mCurrValue = newValue;
			mFinished = true;
			return;
		}

		mSpeed = newSpeed;
		if(mCurrValue != newValue) {
			mFinished = false;
			mLastUpdateTimestamp =
					AnimationUtils.currentAnimationTimeMillis();
		}
	}

	public boolean isFinished() {
		return mFinished;
	}
};
