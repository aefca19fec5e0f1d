/*
 * Simulates the streaming engine from the streamers and the account listed in the resource
 * engine.properties, so what it answers proves nothing about the real engine. Nearly all of its
 * state sits in one instance, and its methods take that instance's monitor. Waits use the same
 * monitor, so the changes that waiters watch for call notifyAll. reset() sets a shutdown flag that
 * makes any pending waitMs throw, so the blocked call returns early. Beans are read and filled by
 * reflection on their private field names. Input events and session steps are appended to a list
 * that takeEvents() drains.
 */
package com.galsario.remote.stub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;

import com.galsario.remote.bean.AudioFormatBean;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.XFStatusBean;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * STAND-IN for the streaming engine behind JNILib (the native library is not part of this
 * project). It plays the streamers and the internet discovery account of stubs/resources/
 * engine.properties: it answers discovery and handshakes, checks the password hash on connect,
 * runs a session that delivers a drawn desktop and a quiet tone until the client stops it or a
 * streamer drops it, signs the account in and out (the answer takes account.answer.ms, as a
 * service's does), and records every input event with its meaning so that the start's `engine`
 * command and the tests can read it. ShadowJNILib and the other shadows in this folder route the
 * natives here.
 */
public final class Engine {
    /** One streamer of the settings. */
    public static final class Streamer {
        public final String key, name, addr, jid, password, mac;
        public final int width, height, type, version, work;
        public final Integer answer;
        public boolean online;

        Streamer(Properties p, String key) {
            this.key = key;
            String k = "streamer." + key + ".";
            name = p.getProperty(k + "name", key);
            addr = p.getProperty(k + "addr", "");
            jid = p.getProperty(k + "jid", "");
            password = p.getProperty(k + "password", "");
            mac = p.getProperty(k + "mac");
            width = Integer.decode(p.getProperty(k + "width", "1280"));
            height = Integer.decode(p.getProperty(k + "height", "720"));
            type = Integer.decode(p.getProperty(k + "type", "1"));
            version = Integer.decode(p.getProperty(k + "version", "0x01080000"));
            work = Integer.decode(p.getProperty(k + "work", "0"));
            String a = p.getProperty(k + "answer");
            answer = a == null ? null : Integer.decode(a);
            online = Boolean.parseBoolean(p.getProperty(k + "online", "true"));
        }

        byte[] macBytes() {
            if (mac == null) {
                return null;
            }
            String[] parts = mac.split(":");
            byte[] b = new byte[parts.length];
            for (int i = 0; i < parts.length; i++) {
                b[i] = (byte) Integer.parseInt(parts[i], 16);
            }
            return b;
        }
    }

    private static Engine sInstance = new Engine();

    public static synchronized Engine get() {
        return sInstance;
    }

    /** A fresh engine with the settings reread: each app the device starts (each test) gets one. */
    public static synchronized void reset() {
        sInstance.shutdown();
        sInstance = new Engine();
    }

    private static final int IDLE = -1, CONNECTED = 1, RUNNING = 2;

    private final Properties mSettings = new Properties();
    private final List<Streamer> mStreamers = new ArrayList<Streamer>();
    private final Map<Integer, Integer> mOptions = new HashMap<Integer, Integer>();
    private final List<String> mEvents = new ArrayList<String>();
    private final Deque<Streamer> mFound = new ArrayDeque<Streamer>();
    private final Deque<int[]> mJingle = new ArrayDeque<int[]>();
    private final long mAnnounceMs, mSignInMs;
    private long mNextAnnounce;
    private volatile boolean mShutdown;
    private boolean mNetworkDown;

    private int mSessionState = IDLE;
    private int mEndCode;
    private Streamer mSession;
    private int mSessionWidth, mSessionHeight;
    private boolean mVideoOn, mAudioOn = true;
    private long mSessionStart, mFirstFrame;
    private final List<Long> mFrameTimes = new ArrayList<Long>();
    private int mFrames, mFpsMin = -1, mFpsMax;
    private long mAudioBuffers;
    private boolean mSignedIn;
    private int[] mSignInAnswer;
    private long mSignInAt;

    private float mOffsetLeft, mOffsetTop, mZoom = 1f;
    private int mCursorX, mCursorY;

    private Engine() {
        try {
            InputStream in = Engine.class.getClassLoader().getResourceAsStream("engine.properties");
            mSettings.load(in);
            in.close();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in engine settings missing", e);
        }
        for (String key : mSettings.getProperty("streamers", "").split(",")) {
            if (key.trim().length() > 0) {
                mStreamers.add(new Streamer(mSettings, key.trim()));
            }
        }
        mAnnounceMs = Long.parseLong(mSettings.getProperty("announce.ms", "3000"));
        mSignInMs = Long.parseLong(mSettings.getProperty("account.answer.ms", "0"));
    }

    private synchronized void shutdown() {
        mShutdown = true;
        mSessionState = IDLE;
        notifyAll();
    }

    // ---- what the start and the tests read and do -------------------------------------------

    /** The events recorded since the last call. */
    public synchronized List<String> takeEvents() {
        List<String> events = new ArrayList<String>(mEvents);
        mEvents.clear();
        return events;
    }

    public synchronized int option(int option) {
        Integer v = mOptions.get(option);
        return v == null ? 0 : v;
    }

    public synchronized boolean isSessionRunning() {
        return mSessionState == RUNNING;
    }

    public synchronized int framesDelivered() {
        return mFrames;
    }

    public synchronized long audioBuffersDelivered() {
        return mAudioBuffers;
    }

    /** The streamer of the running session drops it, as when its machine goes away. */
    public synchronized boolean dropSession() {
        if (mSessionState == IDLE) {
            return false;
        }
        record("session dropped by " + mSession.name);
        endSession(-2);
        return true;
    }

    /**
     * The streamer at this address goes to sleep, as its machine does: it answers nothing and
     * announces nothing (a session with it drops) until a Wake-on-LAN packet with its MAC comes.
     */
    public synchronized boolean sleep(String addr) {
        for (Streamer s : mStreamers) {
            if (s.work != 2 && s.addr.equals(addr)) {
                s.online = false;
                mFound.remove(s);
                if (mSessionState != IDLE && mSession == s) {
                    dropSession();
                }
                record(s.name + " sleeps");
                return true;
            }
        }
        return false;
    }

    private void record(String event) {
        mEvents.add(event);
    }

    private static void setField(Object target, String name, Object value) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (Exception e) {
            throw new IllegalStateException("cannot set " + name, e);
        }
    }

    private static Object getField(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
    }

    private void waitMs(long ms) throws InterruptedException {
        wait(Math.max(1, ms));
        if (mShutdown) {
            throw new InterruptedException("engine reset");
        }
    }

    // ---- client ------------------------------------------------------------------------------

    synchronized void clientInit() {
        record("client init");
    }

    synchronized void clientClose(boolean appExit) {
        record("client close" + (appExit ? " (app exit)" : ""));
    }

    synchronized void setOption(int option, int value) {
        mOptions.put(option, value);
        if (option == 1 || option == 2) {
            record("option " + option + "=" + value + (option == 2 ? " (switch screen)" : " (key frame)"));
        }
        notifyAll();
    }

    // ---- discovery and handshake -------------------------------------------------------------

    /** The device's network goes off or on: without it, no streamer is heard or answers. */
    public synchronized void setNetwork(boolean on) {
        mNetworkDown = !on;
        mFound.clear();
    }

    private void announce() {
        for (Streamer s : mStreamers) {
            if (s.work == 1 && s.online && !mNetworkDown && !mFound.contains(s)) {
                mFound.add(s);
            }
        }
        mNextAnnounce = System.currentTimeMillis() + mAnnounceMs;
        notifyAll();
    }

    synchronized void probeServer(long addr, int port) {
        record("probe " + addr + ":" + port);
        announce();
    }

    synchronized void stopProbeServer() {
        mFound.clear();
        notifyAll();
    }

    /** Waits for the next streamer heard on the LAN; false when none came within a second. */
    synchronized boolean getServerItem(ServerBean bean) {
        long until = System.currentTimeMillis() + 1000;
        try {
            while (mFound.isEmpty()) {
                long now = System.currentTimeMillis();
                if (now >= mNextAnnounce) {
                    announce();
                    continue;
                }
                if (now >= until) {
                    return false;
                }
                waitMs(Math.min(until, mNextAnnounce) - now);
            }
        } catch (InterruptedException e) {
            return false;
        }
        fill(bean, mFound.poll());
        return true;
    }

    private static void fill(ServerBean bean, Streamer s) {
        setField(bean, "m_name", s.name);
        setField(bean, "m_addr", s.addr);
        setField(bean, "m_ip", s.addr);
        setField(bean, "m_jid", s.jid);
        setField(bean, "m_uid", s.key);
        setField(bean, "m_work_type", s.work);
        setField(bean, "m_save_type", -1);
        setField(bean, "m_hwaddr", s.macBytes());
        setField(bean, "m_online", true);
    }

    private Streamer find(ServerBean bean) {
        String jid = (String) getField(bean, "m_jid");
        String ip = bean.getMacIP();
        String addr = bean.getMacAddr();
        for (Streamer s : mStreamers) {
            if (s.work == 2) {
                if (s.jid.equals(jid)) {
                    return s;
                }
            } else if (s.addr.equals(ip) || s.addr.equals(addr)) {
                return s;
            }
        }
        return null;
    }

    /** The servers among the given ones that answer, with their hardware address filled in. */
    synchronized ServerBean[] handshakeServer(ServerBean[] servers, int num) {
        List<ServerBean> answered = new ArrayList<ServerBean>();
        for (int i = 0; i < num && i < servers.length; i++) {
            Streamer s = find(servers[i]);
            boolean ok = s != null && s.online && s.work != 2 && !mNetworkDown;
            record("handshake " + servers[i].getMacAddr() + (ok ? " answered" : " no answer"));
            if (ok) {
                ServerBean bean = (ServerBean) servers[i].clone();
                setField(bean, "m_hwaddr", s.macBytes());
                setField(bean, "m_online", true);
                answered.add(bean);
            }
        }
        return answered.toArray(new ServerBean[0]);
    }

    /** With the account signed in: marks its stored servers online and reports the others. */
    synchronized void handshakeXfServer(ServerBean[] servers, int num) {
        if (!mSignedIn || mNetworkDown) {
            return;
        }
        for (int i = 0; i < num && i < servers.length; i++) {
            Streamer s = find(servers[i]);
            setField(servers[i], "m_online", s != null && s.work == 2);
        }
        for (Streamer s : mStreamers) {
            if (s.work == 2 && !mFound.contains(s)) {
                mFound.add(s);
            }
        }
        record("xf handshake " + num);
        notifyAll();
    }

    synchronized boolean wakeOnLAN(String addr, byte[] mac, int port) {
        StringBuilder sb = new StringBuilder();
        if (mac != null) {
            for (byte b : mac) {
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xFF));
            }
        }
        record("wake-on-lan " + addr + " mac=" + (mac == null ? "none" : sb) + " port=" + port);
        for (Streamer s : mStreamers) {
            if (mac != null && Arrays.equals(mac, s.macBytes())) {
                s.online = true;
            }
        }
        return true;
    }

    // ---- session -----------------------------------------------------------------------------

    synchronized int getSessionST() {
        return mSessionState == IDLE ? -1 : 1;
    }

    synchronized int connectToServer(ServerBean bean, byte[] shaPwd, boolean clientResolution, ServerInfoBean info) {
        Streamer s = find(bean);
        record("connect " + bean.getMacName() + " (" + bean.getMacAddr() + ")");
        try {
            // Setting up takes a moment; a cancel (option -1 set to 1) stops it.
            long until = System.currentTimeMillis() + 1500;
            while (System.currentTimeMillis() < until) {
                if (option(-1) == 1) {
                    record("connect cancelled");
                    return -1;
                }
                waitMs(until - System.currentTimeMillis());
            }
        } catch (InterruptedException e) {
            record("connect cancelled");
            return -1;
        }
        if (s == null || !s.online || mNetworkDown) {
            record("connect failed: no answer");
            return 3;
        }
        if (s.answer != null) {
            record("connect answer " + s.answer);
            return s.answer;
        }
        if (shaPwd == null || !Arrays.equals(shaPwd, sha(s.password))) {
            record("connect refused: bad password");
            return 1;
        }
        int w = (Integer) getField(bean, "m_width");
        int h = (Integer) getField(bean, "m_height");
        mSessionWidth = w > 0 ? w : s.width;
        mSessionHeight = h > 0 ? h : s.height;
        setField(info, "m_type", s.type);
        setField(info, "m_version", s.version);
        setField(info, "m_width", mSessionWidth);
        setField(info, "m_height", mSessionHeight);
        mSession = s;
        mSessionState = CONNECTED;
        mCursorX = mSessionWidth / 2;
        mCursorY = mSessionHeight / 2;
        // A new session maps the screen afresh, from the zoom and offset the app sends for it.
        mOffsetLeft = 0;
        mOffsetTop = 0;
        mZoom = 1f;
        record("connected " + s.name + " " + mSessionWidth + "x" + mSessionHeight);
        return 0;
    }

    private static byte[] sha(String password) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(password.getBytes());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized void sessionStart() {
        if (mSessionState == CONNECTED) {
            mSessionState = RUNNING;
            mSessionStart = System.currentTimeMillis();
            mFirstFrame = 0;
            mFrames = 0;
            mFrameTimes.clear();
            mFpsMin = -1;
            mFpsMax = 0;
            record("session start " + mSession.name);
        }
    }

    synchronized void sessionStop() {
        if (mSessionState != IDLE) {
            record("session stop");
            endSession(0);
        }
    }

    private void endSession(int code) {
        mSessionState = IDLE;
        mEndCode = code;
        mVideoOn = false;
        notifyAll();
    }

    /** Blocks until the session ends: -2 when the streamer dropped it, 0 when the client ended it. */
    synchronized int sessionStatusWait() {
        try {
            while (mSessionState != IDLE) {
                waitMs(1000);
            }
        } catch (InterruptedException e) {
            return 0;
        }
        return mEndCode;
    }

    // ---- video and audio ---------------------------------------------------------------------

    synchronized void videoStart(boolean on) {
        mVideoOn = on;
        notifyAll();
    }

    /** One frame of the remote desktop every 100 ms; -1 once video or the session stops. */
    int videoGetBitmap(Bitmap bitmap) {
        String name;
        int cx, cy;
        synchronized (this) {
            try {
                long until = System.currentTimeMillis() + 100;
                while (mVideoOn && mSessionState == RUNNING && System.currentTimeMillis() < until) {
                    waitMs(until - System.currentTimeMillis());
                }
            } catch (InterruptedException e) {
                return -1;
            }
            if (!mVideoOn || mSessionState != RUNNING) {
                return -1;
            }
            long now = System.currentTimeMillis();
            if (mFirstFrame == 0) {
                mFirstFrame = now;
            }
            mFrames++;
            mFrameTimes.add(now);
            name = mSession.name;
            cx = mCursorX;
            cy = mCursorY;
        }
        drawDesktop(bitmap, name, cx, cy);
        return 0;
    }

    /** The stand-in desktop: a blue screen, a window with the streamer's name and the pointer. */
    private static void drawDesktop(Bitmap bitmap, String name, int cx, int cy) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        canvas.drawColor(Color.rgb(32, 96, 160));
        paint.setColor(Color.WHITE);
        canvas.drawRect(w / 8f, h / 8f, w * 5 / 8f, h / 2f, paint);
        paint.setColor(Color.rgb(0, 60, 120));
        canvas.drawRect(w / 8f, h / 8f, w * 5 / 8f, h / 8f + 30, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(22);
        canvas.drawText(name, w / 8f + 10, h / 8f + 22, paint);
        paint.setColor(Color.rgb(24, 24, 24));
        canvas.drawRect(0, h - 40, w, h, paint);
        paint.setColor(Color.YELLOW);
        canvas.drawRect(cx - 6, cy - 6, cx + 6, cy + 6, paint);
    }

    synchronized boolean audioInit(AudioFormatBean fmt) {
        if (mSessionState == IDLE) {
            return false;
        }
        setField(fmt, "m_sample_rate", 44100);
        setField(fmt, "m_channels", 2);
        setField(fmt, "m_frame_size", 1024);
        record("audio 44100 Hz stereo");
        return true;
    }

    synchronized void audioStart(boolean on) {
        mAudioOn = on;
    }

    /** Paced like real playback; silence while audio is stopped, false once the session ends. */
    boolean audioGetShortArray(short[] data, long length) {
        synchronized (this) {
            if (mSessionState == IDLE) {
                return false;
            }
        }
        try {
            Thread.sleep(1000 * data.length / 2 / 44100);
        } catch (InterruptedException e) {
            return false;
        }
        synchronized (this) {
            if (mSessionState == IDLE) {
                return false;
            }
            for (int i = 0; i < data.length; i++) {
                data[i] = mAudioOn ? (short) (800 * Math.sin(2 * Math.PI * 440 * (i / 2) / 44100.0)) : 0;
            }
            mAudioBuffers++;
            return true;
        }
    }

    /** Frame rates from the frames actually delivered; the first frame in epoch seconds. */
    synchronized void getBenchmark(BenchmarkBean bean) {
        long now = System.currentTimeMillis();
        int fps = 0;
        for (long t : mFrameTimes) {
            if (now - t <= 1000) {
                fps++;
            }
        }
        long elapsed = Math.max(1, now - mSessionStart);
        if (mFrames > 0) {
            mFpsMin = mFpsMin < 0 ? fps : Math.min(mFpsMin, fps);
            mFpsMax = Math.max(mFpsMax, fps);
        }
        int frameBytes = mSessionWidth * mSessionHeight / 50;
        bean.m_fps = fps;
        bean.m_fps_min = mFpsMin;
        bean.m_fps_max = mFpsMax;
        bean.m_fps_avg = (int) (mFrames * 1000L / elapsed);
        bean.m_bps = fps * frameBytes;
        bean.m_bps_min = Math.max(0, mFpsMin) * frameBytes;
        bean.m_bps_max = mFpsMax * frameBytes;
        bean.m_bps_avg = bean.m_fps_avg * frameBytes;
        bean.m_rtt = bean.m_rtt_min = bean.m_rtt_max = bean.m_rtt_avg = 2;
        bean.m_ping = bean.m_ping_min = bean.m_ping_max = bean.m_ping_avg = 1;
        bean.m_conn_type = 1;
        bean.m_bandwidth = 100;
        bean.m_video_channel_info = bean.m_audio_channel_info = "tcp";
        bean.m_control_channel_info = bean.m_command_channel_info = "tcp";
        bean.m_first_frame = mFirstFrame / 1000;
    }

    // ---- input -------------------------------------------------------------------------------

    synchronized void onZoom(float offsetLeft, float offsetTop, float zoom) {
        mOffsetLeft = offsetLeft;
        mOffsetTop = offsetTop;
        mZoom = zoom;
        record(String.format("zoom %.2f offset %d,%d", zoom, (int) offsetLeft, (int) offsetTop));
    }

    private int remoteX(int x) {
        return Math.round((x - mOffsetLeft) / mZoom);
    }

    private int remoteY(int y) {
        return Math.round((y - mOffsetTop) / mZoom);
    }

    private static String button(int msg) {
        switch (msg) {
        case 5: return "left down";
        case 6: return "left up";
        case 8: return "right down";
        case 9: return "right up";
        case 14: return "middle down";
        case 15: return "middle up";
        default: return null;
        }
    }

    private static String wheel(long data) {
        return "wheel v=" + (short) (data >> 16) + " h=" + (short) data;
    }

    synchronized void sendMouseEvent(int msg, int x, int y, int data) {
        String b = button(msg);
        if (b != null) {
            mCursorX = remoteX(x);
            mCursorY = remoteY(y);
            record("mouse " + b + " " + mCursorX + "," + mCursorY);
        } else if (msg == 10) {
            mCursorX = remoteX(x);
            mCursorY = remoteY(y);
            record("mouse move " + mCursorX + "," + mCursorY);
        } else if (msg == 11) {
            record("mouse " + wheel(data));
        } else if (msg == 138 || msg == 139) {
            mCursorX += x;
            mCursorY += y;
            record("mouse move by " + x + "," + y + " to " + mCursorX + "," + mCursorY);
        } else {
            record("mouse msg " + msg + " " + x + "," + y + " data " + data);
        }
    }

    /**
     * pos packs x (low 16 bits) and y (high 16 bits); the wheel goes in extra. A button goes down
     * or up at the pointer, which a nonzero pos first moves there.
     */
    synchronized void sendMouseEventX(int msg, long pos, long extra) {
        String b = button(msg);
        int x = (short) pos, y = (short) (pos >> 16);
        if (b != null) {
            if (pos != 0) {
                mCursorX = remoteX(x);
                mCursorY = remoteY(y);
            }
            record("mouse " + b + " at pointer " + mCursorX + "," + mCursorY);
        } else if (msg == 11) {
            record("mouse " + wheel(extra));
        } else if (msg == 138 || msg == 139) {
            mCursorX += x;
            mCursorY += y;
            record("mouse move by " + x + "," + y + " to " + mCursorX + "," + mCursorY);
        } else {
            record("mouse msg " + msg + " pos " + x + "," + y + " extra " + extra);
        }
    }

    /** action 1 down, 2 up (Android key codes); 64 a unicode character; 66 a special command. */
    synchronized void sendKeyboardEvent(int action, int code) {
        switch (action) {
        case 1:
        case 2:
            record("key " + (action == 1 ? "down " : "up ") + keyName(code));
            break;
        case 64:
            record("char '" + new String(Character.toChars(code)) + "'");
            break;
        case 66:
            record("special " + (code == 1 ? "ctrl-alt-del" : code == 2 ? "lock" : String.valueOf(code)));
            break;
        default:
            record("keyboard " + action + " " + code);
        }
    }

    /** The name of an Android key code (KeyEvent.keyCodeToString gives only the number here). */
    public static String keyName(int code) {
        for (Field f : KeyEvent.class.getFields()) {
            try {
                if (f.getName().startsWith("KEYCODE_") && f.getType() == int.class && f.getInt(null) == code) {
                    return f.getName().substring("KEYCODE_".length());
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return String.valueOf(code);
    }

    private static final String[] JOYSTICK_TYPES = { "", "BUTTON", "HAT_XY", "X_Y", "Z", "RX_RY", "RZ", "", "", "Z_RZ", "LT_RT" };

    /**
     * The value is 32 bits: the buttons held (bit n is button n+1), or an axis pair with the first
     * axis in the low and the second in the high signed 16 bits, or one axis in the low 16 bits.
     */
    synchronized void sendJoystickEvent(int type, long value, long device) {
        int t = type & 0xff;
        String name = t < JOYSTICK_TYPES.length && JOYSTICK_TYPES[t].length() > 0 ? JOYSTICK_TYPES[t] : Integer.toHexString(type);
        String v = t == 1 ? "0x" + Long.toHexString(value & 0xffffffffL)
                : name.contains("_") ? (short) value + "," + (short) (value >> 16) : String.valueOf((short) value);
        record("joystick " + name + " " + v + " device " + device);
    }

    // ---- internet discovery account ----------------------------------------------------------

    synchronized void jingleLogin(String email, String password) {
        record("sign in " + email);
        mJingle.add(new int[] { 1, 0 });
        mJingle.add(new int[] { 2, 0 });
        if (!mSettings.getProperty("account.email", "").equalsIgnoreCase(email)) {
            mSignInAnswer = new int[] { 4, 204 };
        } else if (!mSettings.getProperty("account.password", "").equals(password)) {
            // Error code 4: the credentials were rejected (the app tells it apart from the others).
            mSignInAnswer = new int[] { 4, 4 };
        } else {
            mSignInAnswer = new int[] { 3, 0 };
        }
        mSignInAt = System.currentTimeMillis() + mSignInMs;
        notifyAll();
    }

    synchronized void jingleLogout() {
        record("sign out");
        mSignedIn = false;
        // A sign-in still under way is given up.
        mSignInAnswer = null;
        mJingle.add(new int[] { 7, 0 });
        notifyAll();
    }

    /** The next status change, paced: status 0 (nothing new) after half a second. */
    synchronized XFStatusBean getJingleStatus() {
        XFStatusBean bean = new XFStatusBean();
        try {
            if (mJingle.isEmpty()) {
                waitMs(mSignInAnswer == null ? 500 : Math.min(500, mSignInAt - System.currentTimeMillis()));
            }
            if (mJingle.isEmpty() && mSignInAnswer != null && System.currentTimeMillis() >= mSignInAt) {
                mSignedIn = mSignInAnswer[0] == 3;
                mJingle.add(mSignInAnswer);
                mSignInAnswer = null;
            }
            if (!mJingle.isEmpty()) {
                // Each change takes a moment on the way, as over a network.
                waitMs(100);
            }
        } catch (InterruptedException e) {
            return bean;
        }
        int[] st = mJingle.poll();
        if (st != null) {
            setField(bean, "m_status", st[0]);
            setField(bean, "m_error_code", st[1]);
        }
        return bean;
    }
}
