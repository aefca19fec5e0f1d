/*
 * Overrides the native attach and detach with an H.264 MediaCodec pipeline fed by the native
 * layer. attachSurface starts native video and a control thread that reads the stream format,
 * starts a decoder bound to the surface and an output thread, then copies native buffers into
 * decoder input until no data comes and end of stream is queued. The output thread renders decoded
 * buffers until end of stream, after which the control thread stops and releases the codec.
 * detachSurface stops native video and waits for the control thread, so it must follow
 * attachSurface.
 */
package com.galsario.remote.player.support;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.galsario.remote.JNILib;
import com.galsario.remote.SessionContext;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoRenderMediaCodec extends VideoRenderNative {

    private static final boolean DEBUG = false;

    private static final String TAG = "IRISVideo";

    private static final String MIME_VIDEO_AVC = "video/avc";

    private MediaCodec mMediaCodec;

    private Surface mSurface;

    private Thread mCodecControlThread;

    private Thread mOutputThread;

    public VideoRenderMediaCodec(SessionContext ctx) {
        super(ctx);
    }

    @Override
    public void attachSurface(Surface surface) {
        mSurface = surface;

        JNILib.nativeVideoStart();

        mCodecControlThread = new Thread(mInputRunnable);
        mCodecControlThread.setName("CodecControl");
        mCodecControlThread.start();
    }

    @Override
    public void detachSurface() {
        // unblock waiting thread in nativeVideoGetRawBuffer
        JNILib.nativeVideoStop();
        
        // Retries after interrupts so the method returns only once the control thread has
        // finished.
        while (true) {
            try {
                mCodecControlThread.join();
            } catch (InterruptedException e) {
                Log.w(TAG, "VideoRenderMediaCodec::detachSurface", e);
                continue;
            }
            break;
        }
        mCodecControlThread = null;
    }

    // rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    private final Runnable mInputRunnable = new Runnable() {

        @Override
        public void run() {
            VideoFormat fmt = new VideoFormat();
            VideoBufferInfo info = new VideoBufferInfo();

            // Without a format the thread ends at once, creating no decoder or output thread.
            if (JNILib.nativeVideoGetRawFormat(fmt)) {
                try {
                    mMediaCodec = MediaCodec.createDecoderByType(MIME_VIDEO_AVC);
                } catch (IOException e) {
                    throw VideoRenderMediaCodec.<RuntimeException>sneakyThrow(e);
                }

                MediaFormat format = MediaFormat.createVideoFormat(MIME_VIDEO_AVC, fmt.width, fmt.height);
                // Passing the surface makes the decoder render output frames straight onto it.
                mMediaCodec.configure(format, mSurface, null, 0);

                mMediaCodec.start();

                ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();

                // Started only after start(); Thread.start makes the mMediaCodec write visible to
                // the new thread.
                mOutputThread = new Thread(mOutputRunnable);
                mOutputThread.start();

                while (true) {
                    // -1 waits with no timeout, so any negative index is treated as fatal.
                    int index = mMediaCodec.dequeueInputBuffer(-1);
                    if (index >= 0) {
                        long len = JNILib.nativeVideoGetRawBuffer(inputBuffers[index], info);
                        // A positive length queues the offset, size and timestamp the native call
                        // wrote into info; zero or less ends input.
                        if (len > 0) {
                            mMediaCodec.queueInputBuffer(index, info.offset, info.size, info.pts, 0);
                        } else {
                            // signal end of stream to the decoder
                            mMediaCodec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            break;
                        }
                    } else {
                        throw new AssertionError("VideoRenderMediaCodec::run dequeueInputBuffer failed: " + index);
                    }
                }

                // The codec is stopped only after the output thread exits, so that thread never
                // dequeues from a released codec.
                while (true) {
                    try {
                        mOutputThread.join();
                    } catch (InterruptedException e) {
                        Log.e(TAG, "VideoRenderMediaCodec::run join output thread", e);
                        continue;
                    }
                    break;
                }

                mMediaCodec.stop();
                mMediaCodec.release();
                mMediaCodec = null;
            }
        }
    };

    private final Runnable mOutputRunnable = new Runnable() {

        @Override
        public void run() {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                int status = 0;
                try {
                    status = mMediaCodec.dequeueOutputBuffer(info, -1);
                } catch (IllegalStateException e) {
                    // A codec that is no longer executing makes the dequeue throw, which ends this
                    // thread.
                    Log.e(TAG, "VideoRenderMediaCodec::OutputRunnable::run dequeue output buffer status:" + status, e);
                    break;
                }
                if (status >= 0) {
                    // The end-of-stream buffer is released unrendered.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
                        mMediaCodec.releaseOutputBuffer(status, false);
                        break;
                    }
                    mMediaCodec.releaseOutputBuffer(status, true);
                } else {
                    switch (status) {
                        // Output is rendered by index and never read, so a buffer-array change
                        // needs no action.
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        case MediaCodec.INFO_TRY_AGAIN_LATER:
                            break;
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                            MediaFormat format = mMediaCodec.getOutputFormat();
                            if (DEBUG) Log.d(TAG, "VideoRenderMediaCodec::OutputRunnable::run output format:" + format);
                            break;
                        // An unknown status ends the thread without waiting for end of stream.
                        default:
                            Log.e(TAG, "VideoRenderMediaCodec::OutputRunnable::run unexpected status:" + status);
                            return;
                    }
                }
            }
        }

    };

    /**
     * Filled by nativeVideoGetRawFormat and used to size the decoder format.
     */
    public static class VideoFormat {
        public int width;

        public int height;
    }

    public static class VideoBufferInfo {
        public int offset;

        public int size;

        /**
         * Passed to queueInputBuffer as the presentation time in microseconds.
         */
        public long pts;
    }
}
