/*
 * Runs a timed calibration on a Handler bound to the creating thread. It shows a prompt, waits 5
 * seconds, samples through an OrientationEstimator for 5 more, then writes the negated X and Y of
 * the estimator's gravity vector to the default preferences and runs the callback. Three runnables
 * chain the steps, each posting the next, and cancel() only sets a flag that each step checks.
 */
package com.galsario.remote.gamepad.gyro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import com.galsario.remote.gamepad.GameGyroscope;
import com.galsario.remote.utils.Common;

public class CalibrationTask implements OrientationEstimator.Listener {
	private final Context mContext;
	private final Handler mHandler;
	private boolean mCancelled = false;
	private final Runnable mCallback;
	
	public CalibrationTask(Context ctx, Runnable cb) {
		mContext = ctx;
		// The no-argument Handler uses the looper of the constructing thread, so construction must
		// happen on a looper thread, and every step and toast runs there.
		mHandler = new Handler();
		mCallback = cb;
		mEstimator = new OrientationEstimator(ctx, this);
		// The runnable fields are instance initializers, which run before this body, so
		// mPrepareRunnable is already set when posted.
		mHandler.post(mPrepareRunnable);
	}
	
	public void cancel() {
		// Pending runnables are not removed: they still fire and see the flag, so the finish step
		// still stops an estimator that had started.
		mCancelled = true;
	}
	
	private final OrientationEstimator mEstimator;
	
	private final Runnable mPrepareRunnable = new Runnable() {
		public void run() {
			if(mCancelled) return;
			Toast.makeText(mContext, "G-Sensor calibration will start in 5s.", Toast.LENGTH_SHORT).show();
			mHandler.postDelayed(mStartRunnable, 5000);
		}
	};
	private final Runnable mStartRunnable = new Runnable() {
		public void run() {
			if(mCancelled) {
				Toast.makeText(mContext, "calibration cancelled before start", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(mContext, "calibrating...", Toast.LENGTH_SHORT).show();
			mEstimator.start();
			mHandler.postDelayed(mFinishRunnable, 5000);
		}
	};
	
	private final Runnable mFinishRunnable = new Runnable() {
		public void run() {
			// Stopping before the cancel check unregisters the sensors in both outcomes, including
			// a cancel during sampling.
			mEstimator.stop();
			if(mCancelled) {
				Toast.makeText(mContext, "calibration cancelled", Toast.LENGTH_SHORT).show();
			}else {
		    	SharedPreferences prefs = Common.getDefaultPrefs(mContext.getApplicationContext());
		    	prefs.edit()
		    	.putFloat(GameGyroscope.PREFS_ACCELEROMETER_X, -mEstimator.mGravity[0])
		    	.putFloat(GameGyroscope.PREFS_ACCELEROMETER_Y, -mEstimator.mGravity[1])
		    	.commit();
		    	
				Toast.makeText(mContext, "Done", Toast.LENGTH_SHORT).show();
				// The callback runs only when calibration completes, never after a cancel.
				mCallback.run();
			}
		}
	};
	

	@Override
	public void onOrientationChange(float[] values) {
	}
	
	
}
