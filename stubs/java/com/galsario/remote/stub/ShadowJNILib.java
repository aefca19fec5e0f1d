/*
 * Sends each shadowed JNILib native to the Engine got from Engine.get() on every call, passing the
 * arguments through, except that nativeGetBenchmark drops its mode. The video init, surface, GL
 * and raw-buffer natives do nothing or return fixed false or -1 results.
 */
package com.galsario.remote.stub;

import android.graphics.Bitmap;
import android.view.Surface;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.AudioFormatBean;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.XFStatusBean;
import com.galsario.remote.player.support.VideoRenderMediaCodec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * STAND-IN: routes JNILib's natives to the stand-in engine (Engine). The static block, which
 * loads the native libraries, is skipped. Natives that nothing calls keep Robolectric's default
 * (nothing happens, zero or null comes back).
 */
@Implements(JNILib.class)
public class ShadowJNILib {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void nativeSetOption(int option, int value) {
        Engine.get().setOption(option, value);
    }

    @Implementation
    protected static void nativeOnZoom(float offsetLeft, float offsetTop, float zoom) {
        Engine.get().onZoom(offsetLeft, offsetTop, zoom);
    }

    @Implementation
    protected static void nativeProbeServer(long sinAddr, int sinPort) {
        Engine.get().probeServer(sinAddr, sinPort);
    }

    @Implementation
    protected static void nativeStopProbeServer() {
        Engine.get().stopProbeServer();
    }

    @Implementation
    protected static boolean nativeGetServerItem(ServerBean cb) {
        return Engine.get().getServerItem(cb);
    }

    @Implementation
    protected static ServerBean[] nativeHandshakeServer(ServerBean[] servers, int num) {
        return Engine.get().handshakeServer(servers, num);
    }

    @Implementation
    protected static void nativeHandshakeXfServer(ServerBean[] servers, int num) {
        Engine.get().handshakeXfServer(servers, num);
    }

    @Implementation
    protected static boolean nativeWakeOnLAN(String szMac, byte[] szOTP, int port) {
        return Engine.get().wakeOnLAN(szMac, szOTP, port);
    }

    @Implementation
    protected static void nativeGetBenchmark(BenchmarkBean settings, int mode) {
        Engine.get().getBenchmark(settings);
    }

    @Implementation
    protected static void nativeClientInit() {
        Engine.get().clientInit();
    }

    @Implementation
    protected static void nativeClientClose(boolean bAppExit) {
        Engine.get().clientClose(bAppExit);
    }

    @Implementation
    protected static int nativeConnectToServer(ServerBean serverSpecs, byte[] aesKey, boolean bIris, ServerInfoBean session) {
        return Engine.get().connectToServer(serverSpecs, aesKey, bIris, session);
    }

    @Implementation
    protected static int nativeGetSessionST() {
        return Engine.get().getSessionST();
    }

    @Implementation
    protected static void nativeSessionStart() {
        Engine.get().sessionStart();
    }

    @Implementation
    protected static void nativeSessionStop() {
        Engine.get().sessionStop();
    }

    @Implementation
    protected static int nativeSessionStatusWait() {
        return Engine.get().sessionStatusWait();
    }

    @Implementation
    protected static void nativeSendKeyboardEvent(int action, int code) {
        Engine.get().sendKeyboardEvent(action, code);
    }

    @Implementation
    protected static void nativeSendMouseEvent(int msg, int x, int y, int data) {
        Engine.get().sendMouseEvent(msg, x, y, data);
    }

    @Implementation
    protected static XFStatusBean nativeGetJingleStatus() {
        return Engine.get().getJingleStatus();
    }

    @Implementation
    protected static void nativeJingleLogin(String user, String password) {
        Engine.get().jingleLogin(user, password);
    }

    @Implementation
    protected static void nativeJingleLogout() {
        Engine.get().jingleLogout();
    }

    @Implementation
    protected static void nativeVideoInit() {
    }

    @Implementation
    protected static void nativeVideoStart() {
        Engine.get().videoStart(true);
    }

    @Implementation
    protected static void nativeVideoStop() {
        Engine.get().videoStart(false);
    }

    @Implementation
    protected static void nativeVideoSetSurfaceSize(int width, int height) {
    }

    @Implementation
    protected static void nativeVideoSetSurface(Surface surface) {
    }

    /** The GL and MediaCodec paths get no frames from the stand-in: they end at once. */
    @Implementation
    protected static int nativePollVideoRenderGL2() {
        return -1;
    }

    @Implementation
    protected static boolean nativeVideoDrawGL2(int textureID) {
        return false;
    }

    @Implementation
    protected static boolean nativeVideoGetRawFormat(VideoRenderMediaCodec.VideoFormat fmt) {
        return false;
    }

    @Implementation
    protected static long nativeVideoGetRawBuffer(ByteBuffer buf, VideoRenderMediaCodec.VideoBufferInfo info) {
        return -1;
    }

    @Implementation
    protected static int nativeVideoGetBitmap(Bitmap bmp) {
        return Engine.get().videoGetBitmap(bmp);
    }

    @Implementation
    protected static boolean nativeAudioInit(AudioFormatBean fmt) {
        return Engine.get().audioInit(fmt);
    }

    @Implementation
    protected static void nativeAudioStart() {
        Engine.get().audioStart(true);
    }

    @Implementation
    protected static void nativeAudioStop() {
        Engine.get().audioStart(false);
    }

    @Implementation
    protected static boolean nativeAudioGetShortArray(short[] data, long timeStamp) {
        return Engine.get().audioGetShortArray(data, timeStamp);
    }

    @Implementation
    protected static void nativeSendMouseEventX(int msg, long pos, long extra) {
        Engine.get().sendMouseEventX(msg, pos, extra);
    }

    @Implementation
    protected static void nativeSendJoystickEvent(int type, long value, long device) {
        Engine.get().sendJoystickEvent(type, value, device);
    }
}
