/*
 * Turns device tilt into button presses. An OrientationEstimator calls onOrientationChange with
 * rotation matrices; the first sample while enabled becomes the reference, and each later one is
 * reduced to a rotation from it. Three RotationIndicator instances, one per axis threshold, map
 * that rotation to CW, CCW or neutral and press, hold or release the actors bound to those
 * directions. Disabling releases held buttons and drops the reference so the next sample re-bases.
 */
package com.galsario.remote.gamepad;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.galsario.remote.gamepad.actor.IButtonActor;
import com.galsario.remote.gamepad.gyro.Matrix3Util;
import com.galsario.remote.gamepad.gyro.OrientationEstimator;
import com.galsario.remote.gamepad.profile.dao.ActionInfo;
import com.galsario.remote.gamepad.profile.dao.DeviceInfo;
import com.galsario.remote.gamepad.profile.dao.GyroscopeInfo;
import com.galsario.remote.gamepad.profile.dao.TriggerStringUtil;
import com.galsario.remote.utils.Common;

/**
 * simulate rotation indicator
 */
public class GameGyroscope implements OrientationEstimator.Listener, IGamepadDevice {
	private static final String TAG = "GameGyroscope";
	private static final boolean DEBUG = false;
	
	/** gyroscope is connected to directional indicators.
	 * Indicator can be idle, rotating CW, or CCW */
	public static class RotationIndicator {
		private boolean mStopped = false;
		public IButtonActor mTaskCW;
		public IButtonActor mTaskCCW;
		/**
		 * Starts neutral; STATE_INVALID is set only by stop(), and since setState has no case for
		 * it, the next transition only records the new state.
		 */
		private State mState = State.STATE_NEUTRAL;
		private final float mThreshold;
		private static enum State { 
			STATE_CW, STATE_NEUTRAL, STATE_CCW, STATE_INVALID
		}
		/** threshold = threshold rotation around the axis in degrees*/
		public RotationIndicator(float threshold) {
			mThreshold = threshold;
		}
		/**
		 * Releases whichever actor is held, then marks the state invalid; an indicator with no
		 * actors bound is left untouched.
		 */
		public void stop() {
			if (mTaskCCW != null || mTaskCW != null) {
				setState(State.STATE_NEUTRAL, 0.0f);
				mState = State.STATE_INVALID;
			}
		}
		/** @param rotation = rotation around the axis in radians */
		public void setRotation(float rotation) {
			if (mStopped || mThreshold < 0) return; // not configured
			final float deg = (float)(rotation / Math.PI * 180.0); // degrees
			final State newstate;
			// Example with threshold 20: -0.5 rad is about -28.6 degrees, so -deg >= 20 selects
			// CW; +0.5 rad selects CCW; anything strictly between -20 and 20, or NaN, is neutral.
			if (Float.isNaN(deg)) // initial check
				newstate = State.STATE_NEUTRAL;
			else if (-deg >= mThreshold)
				newstate = State.STATE_CW;
			else if (deg >= mThreshold)
				newstate = State.STATE_CCW;
			else
				newstate = State.STATE_NEUTRAL;
			setState(newstate, deg);
		}
		/**
		 * Presses and releases happen only on transitions, so a held direction is pressed once,
		 * while parameter 0 is refreshed on every CW or CCW sample with how far the rotation is
		 * past the threshold.
		 */
		protected void setState(State newstate, float deg) {
			switch (newstate) {
			case STATE_NEUTRAL:
				switch (mState) {
				case STATE_CW:
					if (mTaskCW != null) mTaskCW.onButtonUp();
					break;
				case STATE_CCW:
					if (mTaskCCW != null) mTaskCCW.onButtonUp();
					break;
				}
				break;
			case STATE_CW:
				// For -28.6 degrees and threshold 20 this gives 8.6.
				if (mTaskCW != null) mTaskCW.setParamf(0, - (deg + mThreshold));
				switch (mState) {
				case STATE_CCW:
					// No break: going straight from CCW releases CCW, then presses CW.
					if (mTaskCCW != null) mTaskCCW.onButtonUp();
					// convert to pressing CW
				case STATE_NEUTRAL:
					if (mTaskCW != null) mTaskCW.onButtonDown();
					break;
				}
				break;
			case STATE_CCW:
				if (mTaskCCW != null) mTaskCCW.setParamf(0, deg - mThreshold);
				switch (mState) {
				case STATE_CW:
					if (mTaskCW != null) mTaskCW.onButtonUp();
					// convert to pressing CCW
				case STATE_NEUTRAL:
					if (mTaskCCW != null) mTaskCCW.onButtonDown();
					break;
				}
				break;
			}
			mState = newstate;
		}
	}
	
	public static final String PREFS_ACCELEROMETER_X = "GAMEPAD_ACCELEROMETER_X";
	public static final String PREFS_ACCELEROMETER_Y = "GAMEPAD_ACCELEROMETER_Y";
	private final Context mContext;
	private final GyroscopeInfo mInfo;
	private final ButtonRepeat mRepeater;
	private final OrientationEstimator mEstimator;
	/** rotation indicators */
	private final RotationIndicator[] mIndicators = new RotationIndicator[3];
	/** reference inverse rotation matrix. Diff from the reference is computed */
	private float[] mReferenceT = null;
	/** diff rotation matrix */
	private final float[] mRDiff = new float[9];
	final float mChange[] = new float[4];
	private boolean mEnabled = true;
	
	public GameGyroscope(Context context, GyroscopeInfo info, IButtonActor.Factory factory) {
		mContext = context;
		mInfo = info;
		mRepeater = ButtonRepeat.getInstance();
		// Indices 0, 1 and 2 hold the X, Y and Z thresholds; the axis ordinal below indexes this
		// array, so the Axis order must match it.
		mIndicators[0] = new RotationIndicator(info.getThresholdX());
		mIndicators[1] = new RotationIndicator(info.getThresholdY());
		mIndicators[2] = new RotationIndicator(info.getThresholdZ());
		final DeviceInfo.RepeatPolicy policy = new DeviceInfo.RepeatPolicy();
		policy.eMode = DeviceInfo.RepeatMode.DOWN;
		policy.nInitialDelay = 0;
		// Actions repeat while held, starting at once; the update interval is scaled by 1000 to
		// milliseconds, e.g. 0.05 becomes 50.
		policy.nRepeatDelay = (int)(info.getDeviceUpdateInterval() * 1e3f);
		for (ActionInfo action: info.getActionList()) {
			IButtonActor actor = factory.newButtonActor(action, policy);
			String trigger = action.getTrigger();
			final GyroscopeInfo.Axis axis = TriggerStringUtil.getGyroscopeAxis(trigger);
			final GyroscopeInfo.Direction direction = TriggerStringUtil.getGyroscopeDirection(trigger);
			final RotationIndicator rot = mIndicators[axis.ordinal()];
			// Directions other than CW and CCW are ignored, and a later action for the same axis
			// and direction replaces an earlier one.
			switch (direction) {
			case CW:
				rot.mTaskCW = actor;
				break;
			case CCW:
				rot.mTaskCCW = actor;
				break;
			}
		}
		mEstimator = new OrientationEstimator(context, this);
	}
	
	/**
	 * Copies stored X and Y compensation into the estimator and zeroes Z; an absent key reads as
	 * 1000, and any value above 100 makes it return false without touching the estimator.
	 */
	boolean loadCalibrationData() {
		final SharedPreferences prefs = Common.getDefaultPrefs(mContext.getApplicationContext());
		float x = prefs.getFloat(PREFS_ACCELEROMETER_X, 1000.0f);
		float y = prefs.getFloat(PREFS_ACCELEROMETER_Y, 1000.0f);
		if (x > 100f || y > 100f) return false; // failure
		mEstimator.mCompensation[0] = x;
		mEstimator.mCompensation[1] = y;
		mEstimator.mCompensation[2] = 0.0f;
		return true;
	}
	
	public boolean isEnable() {
		return mEnabled;
	}
	
	public void setEnable(boolean enable) {
		if (!enable) {
			for (int idx=0; idx<3; idx++) {
				// NaN drives each indicator to neutral, releasing held buttons; clearing the
				// reference makes the next enabled sample the new zero.
				mIndicators[idx].setRotation(Float.NaN);
			}
			mReferenceT = null;
		}
		mEnabled = enable;
	}
	
	@Override
	public void onGamepadStart(IGamepadContext context) {
		mEstimator.start();
	}
	
	@Override
	public void onGamepadStop(IGamepadContext context) {
		mEstimator.stop();
		for (int idx=0; idx<3; idx++) {
			mIndicators[idx].stop();
		}
	}
	
	@Override
	public View getDeviceView() {
		return null;
	}

	@Override
	public void onOrientationChange(float[] rotationMatrix) {
		if (!mEnabled) return;
		// The first sample stores the transposed matrix, which is the inverse of a rotation
		// matrix, and feeds zero rotation to every indicator, which is neutral for any positive
		// threshold.
		if (mReferenceT == null) {
			mReferenceT = new float[9];
			Matrix3Util.transpose(rotationMatrix, mReferenceT);
			for (int idx=0; idx<3; idx++) {
				mIndicators[idx].setRotation(0.0f);
			}
			return;
		}
		Matrix3Util.multiM(mReferenceT, rotationMatrix, mRDiff);
		Matrix3Util.toQuaternion(mRDiff, mChange);
		// Indicator 0 takes quaternion component 2, indicator 1 component 0 and indicator 2
		// component 1, each multiplied by mChange[3] and negated before the threshold test.
		mIndicators[0].setRotation(- mChange[2] * mChange[3]);
		mIndicators[1].setRotation(- mChange[0] * mChange[3]);
		mIndicators[2].setRotation(- mChange[1] * mChange[3]);
	}
}
