/*
 * Loads the native client libraries once, when the class is first initialised, and declares the
 * static native entry points the app calls. These entry points cover UI and options, server
 * probing and handshakes, session commands and input events, video, audio and MediaCodec buffers.
 * The static block tries a NEON build first when the CPU reports NEON, then falls back to the
 * plain build. loadLibraries turns optional suffixes into library names and reports success as a
 * boolean. Every method after it is a declaration only, with no Java body, and needs those
 * libraries loaded before it is called.
 */
package com.galsario.remote;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.galsario.remote.bean.AudioFormatBean;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.bean.XFStatusBean;
import com.galsario.remote.player.support.VideoRenderMediaCodec;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.SystemInfo;

import java.nio.ByteBuffer;

public class JNILib {

    private static final String TAG = "IRISMain";

    static {
        // This stays false until one call to loadLibraries completes the whole set.
        boolean load = false;

        String libAndroidCodec = null; // froyo build only below API 9
        // Below API level 9, the "froyo" variant of iris-jni is chosen. On newer levels no codec
        // suffix is added.
        if (Build.VERSION.SDK_INT < 9) {
            libAndroidCodec = "froyo";
        }

        // NEON
        if ((SystemInfo.getCPUFeatures() & SystemInfo.CPUFeature.NEON) != 0) {
            load = loadLibraries("neon", libAndroidCodec);
        }
        // Non-NEON
        if (!load) {
            // This runs when the CPU lacks NEON or when the NEON set failed to load, and it
            // retries with unsuffixed names.
            load = loadLibraries(null, libAndroidCodec);
        }

        // A failure is only logged. The class still initialises, and any later native call will
        // throw UnsatisfiedLinkError.
        if (!load) {
            Log.e(TAG, "JNILib::static load libraries failed");
        }
    }

    /**
     * Suffixes get a leading underscore, and null means none. For example, arch "neon" with codec
     * null loads avutil_neon, avcodec_neon, swscale_neon and iris-jni_neon. Arch null with codec
     * "froyo" loads plain avutil, avcodec and swscale and then iris-jni_froyo.
     */
    static boolean loadLibraries(String arch, String codec) {
        boolean loaded = false;
        String architecture = arch == null ? "" : "_" + arch;
        String androidCodec = codec == null ? "" : "_" + codec;
        try {
            System.loadLibrary("avutil" + architecture);
            System.loadLibrary("avcodec" + architecture);
            System.loadLibrary("swscale" + architecture);
            // The four networking libraries are loaded only when internet discovery is enabled,
            // and they carry no architecture suffix.
            if (Common.isEnableInternetDiscovery()) {
                System.loadLibrary("opencrypto");
                System.loadLibrary("openssl");
                System.loadLibrary("ortp");
                System.loadLibrary("jingle");
            }
            System.loadLibrary("iris-jni" + androidCodec + architecture);
            // This library has no suffix, so both attempts load the same name.
            System.loadLibrary("TegraH264HWDecode");
            loaded = true;
        } catch (UnsatisfiedLinkError ex) {
            Log.e(TAG, "JNILib::loadLibraries ex:" + ex.toString());
            loaded = false;
        }
        return loaded;
    }

    // UI
    public static native void nativeSetContext(Context context);

    /**
     * Options are integer codes paired with an int value; nativeSetOptionValue below takes a
     * String value instead.
     */
    public static native void nativeSetOption(int option, int value);

    public static native void nativeSetOptionValue(int option, String value);

    public static native void nativeWindowSizeChanged(int width, int height, int oldw, int oldh);

    // Gesture
    public static native void nativeOnZoom(float scaleFactor, float fdx, float fdy);

    // Server
    public static native void nativeProbeServer(long sin_addr, int sin_port);

    public static native void nativeStopProbeServer();

    public static native void nativeLocalProbeServer(long sin_addr, int sin_port, boolean iris,
            byte[] szId);

    /**
     * This overload also passes an AES key byte array; the one below omits it.
     */
    public static native ServerBean[] nativeLiteHandshake(ServerBean[] list, int num, boolean iris,
            byte[] aesKey);

    public static native ServerBean[] nativeLiteHandshake(ServerBean[] list, int num, boolean iris);

    public static native boolean nativeGetServerItem(ServerBean cb);

    public static native void nativeSetServerItem(ServerBean[] cbs);

    public static native ServerBean[] nativeHandshakeServer(final ServerBean[] servers, int num);

    public static native void nativeHandshakeXfServer(final ServerBean[] servers, int num);

    public static native boolean nativeWakeOnLAN(String szMac, byte[] szOTP, int port);

    public static native void nativeGetBenchmark(BenchmarkBean settings, int mode);

    // Session Command
    public static native void nativeClientInit();

    public static native void nativeClientClose(boolean bAppExit);

    /**
     * The server, the key and the ServerInfoBean are all passed to native code, and the result
     * comes back as an int.
     */
    public static native int nativeConnectToServer(ServerBean serverSpecs, byte[] aesKey,
            boolean bIris, ServerInfoBean session);

    public static native void nativeInitTrackingParam(String[] params);

    public static native boolean nativeSessionCmdSend(SessionCmdBean cmd);

    public static native boolean nativeSessionCmdRead(SessionCmdBean cmd);

    public static native boolean nativeSessionDataSend(SessionDataBean data);

    public static native boolean nativeSessionDataRead(SessionDataBean data);

    public static native int nativeGetSessionST();

    public static native void nativeSessionStart();

    public static native void nativeSessionStop();

    public static native int nativeSessionStatusWait();

    public static native boolean nativeIsNetworkWeak();

    public static native void nativeSendKeyboardEvent(int unicode, int meta);

    public static native void nativeSendMouseEvent(int relative, int x, int y, int eventType);

    public static native void nativeSendControlEvent(int cmd, int action, int which);

    public static native XFStatusBean nativeGetJingleStatus();

    public static native void nativeJingleLogin(String user, String password);

    public static native void nativeJingleLogout();

    public static native int nativeGetClientEnvCapMask();

    /**
     * The caller supplies the byte buffer together with a timestamp, and an int is returned.
     */
    public static native int nativeGetDataChannel(byte[] data, long timeStamp);

    // Video
    public static native void nativeVideoInit();

    public static native void nativeVideoStart();

    public static native void nativeVideoStop();

    public static native void nativeVideoClose();

    public static native void nativeVideoSetSurfaceSize(int width, int height);

    public static native void nativeVideoSetSurface(Surface surface);

    public static native int nativePollVideoRenderGL2();

    public static native boolean nativeVideoDrawGL2(int textureID);

    public static native int nativeVideoGetBitmap(Bitmap bmp);

    // Audio
    public static native boolean nativeAudioInit(AudioFormatBean fmt);

    public static native void nativeAudioStart();

    public static native void nativeAudioStop();

    public static native void nativeAudioClose();

    public static native boolean nativeAudioCheck();

    /**
     * The caller supplies the short buffer together with a timestamp, and a boolean is returned.
     */
    public static native boolean nativeAudioGetShortArray(short data[], long timeStamp);

    // Nvidia MediaCodec
    public static native boolean nativeVideoGetRawFormat(VideoRenderMediaCodec.VideoFormat fmt);

    /**
     * The caller supplies the ByteBuffer and a VideoBufferInfo alongside it, and a long is
     * returned.
     */
    public static native long nativeVideoGetRawBuffer(ByteBuffer buf, VideoRenderMediaCodec.VideoBufferInfo info);

    public static native int nativeVideoGetShortArray(short data[], long timeStamp);

    // Mouse Events for Joystick
    public static native void nativeSendMouseEventX(int x, long t_x, long t_y);

    // Event loop for XF
    public static native void nativeEventLoop(int x, int y, int t_x);

    // Send Joy Stick Data to Server
    public static native void nativeSendJoystickEvent(int index, long cmd, long t_cmd);

}
