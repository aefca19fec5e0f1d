/*
 * Tracks device orientation from Android sensors and reports it to a Listener as a 3x3 row-major
 * rotation matrix. start() and stop() must alternate, and between them the rotation-vector
 * listener is registered, converting each event into the shared mRotation buffer. Other listeners
 * keep a gravity estimate, either rotating it by gyroscope rates or smoothing accelerometer
 * readings plus mCompensation. They also keep the latest magnetic field and combine the two into
 * mRotation.
 */
package com.galsario.remote.gamepad.gyro;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationEstimator {
	public static final String TAG="Sensors";
	public interface Listener {
		/**
		 * r is the estimator's own mRotation array, overwritten on the next event, so copy it to
		 * keep the values.
		 */
		public void onOrientationChange(float[] r);
	}
	final SensorManager mManager;
	
	final Sensor mGyroSensor;
	final Sensor mAccelSensor;
	final Sensor mMagSensor;
	final Sensor mRotationSensor;
	
	/**
	 * Not final: the gyroscope listener replaces the array on each sample, so read the field each
	 * time rather than keeping a reference.
	 */
	float[] mGravity = new float[3];
	/**
	 * Added to each accelerometer component before use, and filled in place by callers.
	 */
	public final float[] mCompensation = new float[3];
	final float[] mMagneticField = new float[3];
	final float[] mRotation  = new float[9];
	boolean mStarted = false;
	final Listener mListener;
	
	final SensorEventListener mGyroListener = new SensorEventListener() {
		final float[] mRDiff = new float[] {
				1,0,0,
				0,1,0,
				0,0,1,
		};
		long mTimestamp = 0;
		@Override
		public void onSensorChanged(SensorEvent event) {
			// Timestamps are in nanoseconds. The first event after creation or an accuracy change
			// sees mTimestamp 0, so dT is huge and the sample is skipped.
			final float dT = (event.timestamp - mTimestamp) / 1000000000f;
			mTimestamp = event.timestamp;
			
			if(dT > 0.1f) {
				return; // ignore since sample interval is too large.
			}
			
			// sample interval is small...
			final float ax = event.values[0] * dT;
			final float ay = event.values[1] * dT;
			final float az = event.values[2] * dT;
			
			// Example: a z rate of 1 rad/s over 0.01 s gives az 0.01, turning gravity (1,0,0) into
			// (1, 0.01, 0).
			mRDiff[3] = az;
			mRDiff[6] = -ay;
			mRDiff[1] = -az;
			mRDiff[7] = ax;
			mRDiff[2] = ay;
			mRDiff[5] = -ax;

			
			// A fresh output array keeps multiV from writing over its own input.
			float[] g = new float[3];
			Matrix3Util.multiV(mRDiff, mGravity, g);
			
			mGravity = g;
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			// Zeroing makes the next dT large, so that sample is skipped instead of integrating
			// over an unknown gap.
			mTimestamp = 0;
		}
	};
	
	final SensorEventListener mAccelListener = new SensorEventListener() {
		// Low-pass time constant in seconds.
		final static float sRC = 0.5f;
		long mTimestamp = 0;
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			final float dT = (event.timestamp - mTimestamp) / 1000000000f;
			mTimestamp = event.timestamp;
			
			if(dT > 0.1f) {
				// After a gap the filter restarts from the raw compensated reading, and no
				// rotation is reported for that sample.
				for(int i=0;i<3;++i)
					mGravity[i] = event.values[i] + mCompensation[i];
				return; // sample interval is too large, take the raw reading without smoothing.
			}else {
				
				// Example: dT 0.02 s gives 0.02 / 0.52 ≈ 0.038, so each sample moves the estimate
				// about 4% toward the new reading.
				final float smoothingFactor = dT / (sRC + dT);
			
				for(int i=0;i<3;++i) {
					mGravity[i] =
							(1.0f-smoothingFactor) * mGravity[i] +
							smoothingFactor * 
								(event.values[i] + mCompensation[i]);
				}

				// mMagneticField stays zero until a magnetic event arrives.
				SensorManager.getRotationMatrix(mRotation, null, mGravity, mMagneticField);
				mListener.onOrientationChange(mRotation);
			
			}
			
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			mTimestamp = 0;
		}
	};
	
	final SensorEventListener mMagListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			mMagneticField[0] = event.values[0];
			mMagneticField[1] = event.values[1];
			mMagneticField[2] = event.values[2];
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	
	
	final SensorEventListener mRotationListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			// A 9-element output array yields a 3x3 matrix.
			SensorManager.getRotationMatrixFromVector(mRotation, event.values);
			mListener.onOrientationChange(mRotation);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
		
	};
	
	public OrientationEstimator(Context ctx, Listener listener) {
		mListener = listener;
		mManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		// getDefaultSensor returns null when the device lacks that sensor type.
		mGyroSensor = mManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		mAccelSensor = mManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mMagSensor = mManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		mRotationSensor = mManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
	}
	
	public void start() {
		// A second start without stop throws rather than registering twice.
		if(mStarted) throw new IllegalStateException("started");
		mStarted = true;
	
		mManager.registerListener(mRotationListener, mRotationSensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		// Throws unless start() ran, so every start must be matched by exactly one stop.
		if(!mStarted) throw new IllegalStateException("not started");

		mManager.unregisterListener(mRotationListener);
		
		mStarted = false;
	}
}
