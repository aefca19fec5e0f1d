/*
 * Static helpers for 3x3 matrices stored row-major in 9-element float arrays.
 */
package com.galsario.remote.gamepad.gyro;

import android.graphics.Matrix;

public class Matrix3Util {
	public static void multiV(float [] mat_, float [] vin, float [] vout)
	{
		// Computes vout = mat_ × vin; vout must not be vin, because vin is still read after
		// vout[0] is written.
		for (int i = 0; i < 3; i++)
		{
			vout[i] = mat_[i * 3 + 0] * vin[0]
					+ mat_[i * 3 + 1] * vin[1]
					+ mat_[i * 3 + 2] * vin[2];
		}
	}
	
	
	public static void multiM(float[] l, float[] r, float[] out) {
		Matrix ml = new Matrix();
		ml.setValues(l);
		Matrix mr = new Matrix();
		mr.setValues(r);
		// preConcat gives ml = l × r.
		ml.preConcat(mr);
		ml.getValues(out);
	}

	public static void transpose(float[] in, float[] out) {
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				out[i * 3 + j] = in[j * 3 + i];
			}
		}
	}
	
	public static void toQuaternion(float[] m, float[] q) {
		// Writes x, y, z to q[0..2] and w to q[3]. For the identity, tr 3 gives s 2, is 0.25 and q
		// (0,0,0,1). It needs tr > -1, or s is zero.
		float tr = m[0] + m[4] + m[8];
		float s = (float) Math.sqrt(1+tr);
		float is = 0.5f / s;
		q[3] = 0.5f * s;
		q[0] = (m[5] - m[7])*is;
		q[1] = (m[6] - m[2])*is;
		q[2] = (m[1] - m[3])*is;
	}
}
