/*
 * Plays the session's audio on a background thread. run first calls init, which asks the native
 * library for the stream format and builds a streaming 16-bit PCM AudioTrack on the music stream.
 * It then keeps pulling blocks of samples from native code into the track until a halt is
 * requested or the native side stops supplying data.
 */
package com.galsario.remote.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.AudioFormatBean;
import com.galsario.remote.pad.thd.BuildConfig;
import com.galsario.remote.utils.ThreadHelper;

public class AudioRunner extends ThreadHelper {
	private final static String TAG = "IRISAudio";
	private static final boolean DEBUG = BuildConfig.DEBUG;

	/**
	 * Static, so the values written by init are shared by every AudioRunner instance.
	 */
	private static int mChannels;
	private static long mFrameSize;

	private AudioTrack mTrack = null;

	public AudioRunner() {
		setLogTag(TAG);
	}

	public void init() {
		AudioFormatBean bean = new AudioFormatBean();
		if (JNILib.nativeAudioInit(bean)) {
			mFrameSize = bean.getFrameSize();
			mChannels = bean.getChannels();

			int samplerate = bean.getSampleRate();
			int channel = bean.getChannels() == 2 ? AudioFormat.CHANNEL_OUT_STEREO
					: AudioFormat.CHANNEL_OUT_MONO;
			int format = AudioFormat.ENCODING_PCM_16BIT;

			try {
				// four times the minimum buffer size
				int buffersize = AudioTrack.getMinBufferSize(samplerate,
						channel, format) * 4;
				mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplerate,
						channel, format, buffersize,
						AudioTrack.MODE_STREAM);
			} catch (Exception e) {
				Log.e(TAG, "AudioRunner::init " + e.toString());
			}
		} else {
			// run catches this without logging, so a failed native format query ends the thread
			// quietly.
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public void run() {
		try {
			init();
			mTrack.play();

			// One read holds mFrameSize samples for each channel; for example, 1024 frames in
			// stereo give a buffer of 2048 shorts.
			final long buffersize = mFrameSize * mChannels;
			short[] buffer = new short[(int) buffersize];
			while (!isHalt() && JNILib.nativeAudioGetShortArray(buffer, buffersize)) {
				mTrack.write(buffer, 0, buffer.length);
			}
		} catch (UnsupportedOperationException e) {
		} catch (Exception e) {
			Log.e(TAG, "AudioRunner::run " + e.toString());
		} finally {
			try {
				try {
					mTrack.stop();
				} finally {
					mTrack.release();
				}
			} catch (Exception e) {
				Log.e(TAG, "AudioRunner::run " + e.toString());
			}
		}
	}
}
