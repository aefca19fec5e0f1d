package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.security.Coder;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * What several tests do alike: time passing on the main looper, a session on a stand-in
 * streamer, fingers on a touchscreen, a mouse.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Connects to a streamer of the stand-in and starts the session, as MainActivity does (its video
     * mode always renders on a canvas); the intent is the one it starts the session screen with.
     */
    public static Intent desktopIntent(String name, String address, String password) throws Exception {
        ServerBean server = new ServerBean();
        server.setMacName(name);
        server.setMacAddr(address);
        server.setMacIP(address);
        ServerInfoBean info = new ServerInfoBean();
        JNILib.nativeSetOption(0, SessionContext.RENDER_TYPE_CANVAS);
        assertEquals(0, JNILib.nativeConnectToServer(server, Coder.encryptSHA(password.getBytes()), false, info));
        JNILib.nativeSessionStart();
        return new Intent(RuntimeEnvironment.getApplication(), DesktopActivity.class).putExtra("server_name", name)
                .putExtra(ServerInfoBean.class.getCanonicalName(), info);
    }

    /** A mouse on the window: with buttons held its events are touches, else hover or wheel. */
    public static void mouse(View window, int action, int buttons, float x, float y, float wheel, float hwheel) {
        MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties() };
        props[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
        coords[0].x = x;
        coords[0].y = y;
        coords[0].setAxisValue(MotionEvent.AXIS_VSCROLL, wheel);
        coords[0].setAxisValue(MotionEvent.AXIS_HSCROLL, hwheel);
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, 1, props, coords, 0, buttons, 1, 1, 2, 0, InputDevice.SOURCE_MOUSE, 0);
        if (action == MotionEvent.ACTION_HOVER_MOVE || action == MotionEvent.ACTION_SCROLL) {
            window.dispatchGenericMotionEvent(e);
        } else {
            window.dispatchTouchEvent(e);
        }
        e.recycle();
        idle(16);
    }

    /** The fingers on a touchscreen after the change, at x, y pairs; the action as given. */
    public static MotionEvent fingers(long downTime, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
