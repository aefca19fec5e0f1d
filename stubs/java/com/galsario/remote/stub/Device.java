/*
 * Runs the app under Robolectric as a device driven by typed commands. run() starts the launcher
 * activity, then sends each line to command(), after which settle() runs the main looper,
 * processActivities() follows the activities started and finished on mStack, and printScreen()
 * lists the windows of the activity in front. Unlike a device, the data folder persists only by
 * being copied in from target/device when the app attaches and copied back when the run ends.
 */
package com.galsario.remote.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Checkable;
import android.widget.TextView;
import android.widget.Toast;

import com.galsario.remote.RemoteApp;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * STAND-IN for the device: runs the app under Robolectric (RemoteApp, then the launcher
 * activity) and reads typed commands from standard input, one a line, printing the screen after
 * each. Activities the app starts are started as Android would (implicit intents resolved from the
 * manifest) and their results return on finish; intents that leave the app are printed. The
 * app's data folder is kept in target/device between runs. See README for the commands.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Device.App.class)
public class Device {

    /** Where the device keeps the app's data folder between runs; deleting it gives a new device. */
    private static final Path KEPT = Paths.get("target", "device");

    /** RemoteApp on this device: its data folder comes back from the last run before it starts. */
    public static class App extends RemoteApp {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            try {
                // attachBaseContext runs before RemoteApp's onCreate, so the restored folder
                // replaces the fresh one before the app reads any of its data.
                copyTree(KEPT, base.getDataDir().toPath());
            } catch (IOException e) {
                throw new IllegalStateException("cannot restore " + KEPT, e);
            }
        }
    }

    /** Replaces a folder with a copy of another, if that one is there. */
    private static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) {
            return;
        }
        if (Files.exists(to)) {
            try (Stream<Path> old = Files.walk(to)) {
                old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
    }

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Device.class);
        for (org.junit.runner.notification.Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** One started activity and who waits for its result. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final PrintStream out = System.out;
    private final List<Entry> mStack = new ArrayList<Entry>();
    private final List<float[]> mPointers = new ArrayList<float[]>();
    private long mDownTime;
    private int mToastsSeen;
    private boolean mInBackground;
    private Runnable mReveal;
    private View mTouchRoot;
    private boolean mDragging;
    private ImageReader mPicture;
    private Surface mSurface;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch, null, -1);
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setSoftInputVisibilityHandler(
                shown -> new Handler(Looper.getMainLooper()).post(() -> softKeyboard(shown)));
        settle();
        printScreen();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            try {
                if (!command(line)) {
                    break;
                }
            } catch (Exception e) {
                out.println("error: " + e);
            }
            settle();
            if (mStack.isEmpty()) {
                out.println("app finished");
                break;
            }
            printScreen();
        }
        while (!mStack.isEmpty()) {
            finishTop();
        }
        // The run ends: the device keeps the app's data folder for the next.
        settle();
        copyTree(app.getDataDir().toPath(), KEPT);
    }

    /** Runs one command; false ends the run. */
    private boolean command(String line) throws Exception {
        String[] w = line.split("\\s+");
        String rest = line.length() > w[0].length() ? line.substring(w[0].length()).trim() : "";
        switch (w[0]) {
        case "screen":
            break;
        case "quit":
            return false;
        case "tap":
            tap(find(rest), false);
            break;
        case "longtap":
            tap(find(rest), true);
            break;
        case "type": {
            View v = find(w[1]);
            String text = rest.substring(w[1].length()).trim();
            ((TextView) v).setText(text);
            break;
        }
        case "menu":
            menu(w[1]);
            break;
        case "key":
            key(w[1]);
            break;
        case "touch":
            touch(w);
            break;
        case "wait":
            passTime(Long.parseLong(w[1]));
            break;
        case "shot":
            shot(rest);
            break;
        case "engine":
            for (String e : Engine.get().takeEvents()) {
                out.println("engine: " + e);
            }
            break;
        case "network":
            network("on".equals(w[1]));
            break;
        case "mouse":
            mouse(w);
            break;
        case "trackball":
            trackball(w);
            break;
        case "keyboard":
            keyboard(w[1]);
            break;
        case "ime":
            ime(w[1], rest.substring(w[1].length()).trim());
            break;
        case "drop":
            out.println(Engine.get().dropSession() ? "streamer dropped the session" : "no session");
            break;
        case "sleep":
            out.println(Engine.get().sleep(w[1]) ? "streamer at " + w[1] + " sleeps" : "no streamer at " + w[1]);
            break;
        case "home":
            // The user leaves the app: the activity in front pauses and stops.
            top().controller.pause().stop();
            mInBackground = true;
            break;
        case "recreate":
            // As after a configuration change the activity does not handle: its state is saved
            // and a new instance is created from it.
            top().controller.recreate();
            break;
        case "open":
            if (mInBackground) {
                mInBackground = false;
                if (mReveal != null) {
                    reveal();
                } else {
                    top().controller.restart().start().resume();
                }
            }
            break;
        case "pad":
            pad(targetWindow(true, 0, 0), rest);
            break;
        default:
            out.println("unknown command: " + w[0]);
        }
        return true;
    }

    // ---- activities --------------------------------------------------------------------------

    private Entry top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
    }

    /** Starts an activity of this app, or prints an intent that leaves it. */
    private void start(Intent intent, Activity caller, int requestCode) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            // As the system does, a content URI's type comes from its provider.
            Intent query = new Intent(intent);
            String type = intent.resolveType(context);
            if (intent.getType() == null && type != null) {
                query.setDataAndType(intent.getData(), type);
            }
            ResolveInfo info = context.getPackageManager().resolveActivity(query, 0);
            if (info != null && info.activityInfo != null
                    && context.getPackageName().equals(info.activityInfo.packageName)) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        if (component == null || !context.getPackageName().equals(component.getPackageName())) {
            printIntent("intent leaves the app: ", intent);
            return;
        }
        Intent started = new Intent(intent).setComponent(component);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        Entry below = top();
        if (below != null) {
            below.controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, started);
        mStack.add(new Entry(controller, caller, requestCode));
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        List<BroadcastReceiver> before = shadowOf((Application) context).getReceiversForIntent(connectivity);
        // Android delivers the sticky connectivity broadcast to a receiver as it registers; here
        // each receiver the new activity added gets a bare intent with no extras, posted to the
        // main looper after setup.
        controller.setup();
        // As the system's sticky broadcast does, a new receiver of the connectivity state gets it
        // once it has registered.
        for (final BroadcastReceiver receiver : shadowOf((Application) context).getReceiversForIntent(connectivity)) {
            if (!before.contains(receiver)) {
                new Handler(Looper.getMainLooper()).post(() -> receiver.onReceive(context, connectivity));
            }
        }
        if (below != null) {
            below.controller.saveInstanceState(new Bundle()).stop();
        }
        out.println("started " + cls.getSimpleName());
    }

    private void printIntent(String prefix, Intent intent) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            out.println(prefix + "chooser \"" + intent.getStringExtra(Intent.EXTRA_TITLE) + "\"");
            printIntent("  chooser offers: ", inner);
            return;
        }
        StringBuilder sb = new StringBuilder(prefix).append(intent.getAction());
        if (intent.getData() != null) {
            sb.append(" data=").append(intent.getData());
        }
        if (intent.getType() != null) {
            sb.append(" type=").append(intent.getType());
        }
        out.println(sb);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String[]) {
                    value = String.join(",", (String[]) value);
                }
                out.println("  " + key.replace("android.intent.extra.", "") + ": " + value);
            }
        }
    }

    /** Ends the top activity: it pauses, its caller gets the result and resumes, then it stops. */
    private void finishTop() {
        Entry done = mStack.remove(mStack.size() - 1);
        Activity activity = done.activity();
        ShadowActivity shadow = shadowOf(activity);
        if (!mInBackground) {
            done.controller.pause();
        }
        Entry below = top();
        if (below != null) {
            final Activity caller = below.activity();
            final int requestCode = done.requestCode;
            final int resultCode = shadow.getResultCode();
            final Intent data = shadow.getResultIntent();
            mReveal = () -> {
                if (requestCode >= 0 && done.caller == caller) {
                    shadowOf(caller).callOnActivityResult(requestCode, resultCode, data);
                }
                below.controller.restart().start().resume();
            };
            // In the background the activity behind gets its result when the app comes back.
            if (!mInBackground) {
                reveal();
            }
        }
        done.controller.stop().destroy();
        out.println("finished " + activity.getClass().getSimpleName());
    }

    private void reveal() {
        Runnable r = mReveal;
        mReveal = null;
        if (r != null) {
            r.run();
        }
    }

    /** Follows started activities and finished ones until nothing changes. */
    private boolean processActivities() throws Exception {
        boolean changed = false;
        for (boolean again = true; again;) {
            again = false;
            // Robolectric keeps one list of started activities for the whole app; the activity in
            // front is the one that started them.
            Entry front = top();
            ShadowActivity.IntentForResult next = front == null ? null
                    : shadowOf(front.activity()).getNextStartedActivityForResult();
            if (next != null) {
                start(next.intent, front.activity(), next.requestCode);
                again = true;
            }
            for (int i = mStack.size() - 1; i >= 0; i--) {
                if (mStack.get(i).activity().isFinishing()) {
                    if (i == mStack.size() - 1) {
                        finishTop();
                    } else {
                        // An activity behind the one in front finishes: it is already stopped.
                        Entry done = mStack.remove(i);
                        done.controller.destroy();
                        out.println("finished " + done.activity().getClass().getSimpleName());
                    }
                    again = true;
                    break;
                }
            }
            changed |= again;
        }
        return changed;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the app's threads catch up. */
    private void settle() throws Exception {
        // Ends only after six rounds of a 40 ms sleep in a row with no activity change, since any
        // change resets the count.
        for (int i = 0; i < 6; i++) {
            Thread.sleep(40);
            idle();
            if (processActivities()) {
                i = 0;
            }
        }
    }

    /** Time passes for the main looper and for the threads alike. */
    private void passTime(long ms) throws Exception {
        for (long t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            processActivities();
        }
    }

    // ---- windows and views -------------------------------------------------------------------

    /**
     * The windows on screen, bottom first, stacked as Android does: those of the activity in front
     * (and its dialogs and popups), nothing while the app is in the background.
     */
    private List<View> windows() {
        List<View> roots = new ArrayList<View>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            if (root != null && root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()) {
                roots.add(root);
            }
        }
        List<View> added = new ArrayList<View>(roots);
        // A simplification of Android's window layers: windows are grouped by where their owning
        // window stands in WindowManagerGlobal's list, then ordered media 0, base 1, all other
        // types 2.
        roots.sort(Comparator.comparingInt((View root) -> added.indexOf(owner(root, added))).thenComparingInt(Device::layer));
        Activity front = mInBackground || top() == null ? null : top().activity();
        roots.removeIf(root -> front == null || ownerActivity(root, added) != front);
        return roots;
    }

    /** The activity whose window this is, or that its dialog or popup was made in. */
    private Activity ownerActivity(View root, List<View> roots) {
        for (Entry e : mStack) {
            if (e.activity().getWindow().peekDecorView() == root) {
                return e.activity();
            }
        }
        IBinder token = ((WindowManager.LayoutParams) root.getLayoutParams()).token;
        for (View other : roots) {
            if (token != null && other != root && other.getWindowToken() == token) {
                return ownerActivity(other, roots);
            }
        }
        Context context = root.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return front();
    }

    private Activity front() {
        return top() == null ? null : top().activity();
    }

    /** The window of the activity that a window belongs to (a sub-window's parent's, a dialog's). */
    private static View owner(View root, List<View> roots) {
        IBinder token = ((WindowManager.LayoutParams) root.getLayoutParams()).token;
        for (View other : roots) {
            if (other != root && other.getWindowToken() == token) {
                return owner(other, roots);
            }
        }
        for (View other : roots) {
            if (((WindowManager.LayoutParams) other.getLayoutParams()).token == token) {
                return other;
            }
        }
        return root;
    }

    /** As Android stacks an activity's windows: a media window under the activity's own, the others over it. */
    private static int layer(View root) {
        int type = ((WindowManager.LayoutParams) root.getLayoutParams()).type;
        return type == WindowManager.LayoutParams.TYPE_APPLICATION_MEDIA ? 0 : type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? 1 : 2;
    }

    private static boolean hasFlag(View root, int flag) {
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        return lp instanceof WindowManager.LayoutParams && (((WindowManager.LayoutParams) lp).flags & flag) != 0;
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() <= 0) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private void printScreen() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; mToastsSeen < toasts.size(); mToastsSeen++) {
            Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(mToastsSeen)), "text");
            out.println("toast " + (text != null ? text : "(picture)"));
        }
        if (mInBackground) {
            out.println("(the app is in the background)");
        }
        for (View root : windows()) {
            ViewGroup.LayoutParams lp = root.getLayoutParams();
            CharSequence title = lp instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) lp).getTitle() : "";
            out.println("window " + title);
            printView(root, 1);
        }
        out.println("--");
    }

    private void printView(View v, int depth) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        sb.append(v.getClass().getSimpleName().length() > 0 ? v.getClass().getSimpleName() : v.getClass().getName());
        String id = idName(v);
        if (id != null) {
            sb.append(" #").append(id);
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) {
                sb.append(" \"").append(t.getText().toString().replace("\n", "\\n")).append('"');
            } else if (t.getHint() != null) {
                sb.append(" hint \"").append(t.getHint()).append('"');
            }
        } else if (v.getContentDescription() != null) {
            sb.append(" \"").append(v.getContentDescription()).append('"');
        }
        sb.append(v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " gone" : " invisible");
        sb.append(v.isEnabled() ? "" : " disabled");
        if (v instanceof Checkable) {
            sb.append(((Checkable) v).isChecked() ? " checked" : " unchecked");
        }
        sb.append(v.isSelected() ? " selected" : "");
        sb.append(v.isActivated() ? " activated" : "");
        sb.append(v.getAlpha() < 1f ? " faded" : "");
        out.println(sb);
        if (v instanceof ViewGroup && v.getVisibility() != View.GONE) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printView(g.getChildAt(i), depth + 1);
            }
        }
    }

    private static boolean shown(View v) {
        return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0;
    }

    /** A view by id name, else by its text or hint; the topmost window first. */
    private View find(String what) {
        List<View> roots = windows();
        for (int pass = 0; pass < 3; pass++) {
            for (int i = roots.size() - 1; i >= 0; i--) {
                View found = find(roots.get(i), what, pass);
                if (found != null) {
                    return found;
                }
            }
        }
        throw new IllegalArgumentException("no view " + what);
    }

    private View find(View v, String what, int pass) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View found = find(g.getChildAt(i), what, pass);
                if (found != null) {
                    return found;
                }
            }
        }
        if (!shown(v)) {
            return null;
        }
        if (pass == 0 && what.equals(idName(v))) {
            return v;
        }
        if (pass > 0 && v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            String hint = t.getHint() == null ? "" : t.getHint().toString();
            if (pass == 1 ? text.equals(what) || hint.equals(what) : text.contains(what)) {
                return v;
            }
        }
        if (pass == 1 && what.contentEquals(v.getContentDescription() == null ? "" : v.getContentDescription())) {
            return v;
        }
        return null;
    }

    /** A finger on the middle of the view; held past the long-press time for a long tap. */
    private void tap(View v, boolean longPress) throws Exception {
        View root = v.getRootView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        dispatch(root, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            // A long tap holds 800 ms of looper time, a plain tap 50 ms, both between a down and
            // an up at the view's centre.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        } else {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        dispatch(root, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // A list performs its item click, a preference list its header click, once the pressed
        // state has shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void dispatch(View root, MotionEvent event) {
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A media window lies behind the window it is attached to, as Android layers it. */
    private static boolean behind(View root) {
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        return lp instanceof WindowManager.LayoutParams
                && ((WindowManager.LayoutParams) lp).type == WindowManager.LayoutParams.TYPE_APPLICATION_MEDIA;
    }

    /** The topmost window that takes touches (or keys) at this point. */
    private View targetWindow(boolean keys, float x, float y) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            if (behind(root) || hasFlag(root, keys ? WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE : WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)) {
                continue;
            }
            float[] at = origin(root);
            boolean inside = x >= at[0] && y >= at[1] && x < at[0] + root.getWidth() && y < at[1] + root.getHeight();
            // A focusable window takes the touches outside it too, unless it lets them through.
            boolean modal = !hasFlag(root, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                    && !hasFlag(root, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            if (keys || inside || modal) {
                return root;
            }
        }
        throw new IllegalStateException("no window");
    }

    /** Where a window stands on the screen, from its gravity and position. */
    private static float[] origin(View root) {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
        int w = root.getResources().getDisplayMetrics().widthPixels, h = root.getResources().getDisplayMetrics().heightPixels;
        int hg = lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK, vg = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
        // Only centred (or zero) gravity and bottom gravity are positioned; for right gravity lp.x
        // is measured from the left edge, whereas Android measures it from the right, and no
        // margins or insets are applied.
        float x = hg == Gravity.CENTER_HORIZONTAL || lp.gravity == 0 ? (w - root.getWidth()) / 2f : lp.x;
        float y = vg == Gravity.CENTER_VERTICAL || lp.gravity == 0 ? (h - root.getHeight()) / 2f
                : vg == Gravity.BOTTOM ? h - root.getHeight() : lp.y;
        return new float[] { x, y };
    }

    /** touch <down|move|up|pointer_down|pointer_up> x y [x y ...]: the fingers after the change. */
    private void touch(String[] w) {
        List<float[]> points = new ArrayList<float[]>();
        for (int i = 2; i + 1 < w.length; i += 2) {
            points.add(new float[] { Float.parseFloat(w[i]), Float.parseFloat(w[i + 1]) });
        }
        int action;
        switch (w[1]) {
        case "down":
            mDownTime = SystemClock.uptimeMillis();
            mTouchRoot = targetWindow(false, points.get(0)[0], points.get(0)[1]);
            action = MotionEvent.ACTION_DOWN;
            break;
        case "move":
            action = MotionEvent.ACTION_MOVE;
            break;
        case "up":
            action = MotionEvent.ACTION_UP;
            break;
        case "pointer_down":
            action = MotionEvent.ACTION_POINTER_DOWN | ((points.size() - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            break;
        case "pointer_up":
            // The last finger lifts: it is still in the event, at the position it had.
            points.add(mPointers.get(mPointers.size() - 1));
            action = MotionEvent.ACTION_POINTER_UP | ((points.size() - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            break;
        default:
            throw new IllegalArgumentException("touch " + w[1]);
        }
        int n = points.size();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points.get(i)[0];
            coords[i].y = points.get(i)[1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent event = MotionEvent.obtain(mDownTime, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0,
                1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        float[] at = origin(mTouchRoot);
        event.offsetLocation(-at[0], -at[1]);
        if (action == MotionEvent.ACTION_DOWN) {
            dragSurface(true);
        }
        if (!mDragging) {
            mTouchRoot.dispatchTouchEvent(event);
        }
        drag(event);
        if (action == MotionEvent.ACTION_UP) {
            dragSurface(false);
        }
        event.recycle();
        mPointers.clear();
        mPointers.addAll(w[1].equals("pointer_up") ? points.subList(0, n - 1) : points);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /**
     * While a finger is down a view may start a drag, as on a device: the window's surface and the
     * drag's shadow are real pictures meanwhile (Robolectric's native graphics give neither).
     */
    private void dragSurface(boolean fingerDown) {
        if (fingerDown && mPicture == null) {
            mSurface = ReflectionHelpers.getField(mTouchRoot.getViewRootImpl(), "mSurface");
            if (!mSurface.isValid()) {
                mPicture = ImageReader.newInstance(mTouchRoot.getWidth(), mTouchRoot.getHeight(), PixelFormat.RGBA_8888, 1);
                mSurface.transferFrom(mPicture.getSurface());
                // Real draw traversals are switched on only while a finger is down on a window
                // whose surface was not valid, and switched off on the up.
                ShadowView.setUseRealDrawTraversals(true);
            }
        } else if (!fingerDown && mPicture != null) {
            ShadowView.setUseRealDrawTraversals(false);
            mSurface.release();
            mPicture.close();
            mPicture = null;
        }
    }

    /**
     * As the system does once a view of the window has started a drag: the finger moves the drag,
     * not the view. The window's views hear its start, where it is, where it drops and its end.
     */
    private void drag(MotionEvent touch) {
        Object info = ReflectionHelpers.getField(mTouchRoot, "mAttachInfo");
        if (!mDragging && (info == null || ReflectionHelpers.getField(info, "mDragToken") == null)) {
            return;
        }
        ViewRootImpl root = mTouchRoot.getViewRootImpl();
        float x = touch.getX(), y = touch.getY();
        if (!mDragging) {
            mDragging = true;
            // The touched view gets ACTION_CANCEL, as Android sends once a drag takes the pointer,
            // but the drag events reach only the touched window, whereas Android sends the start
            // to every visible window.
            MotionEvent cancel = MotionEvent.obtain(touch);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            mTouchRoot.dispatchTouchEvent(cancel);
            cancel.recycle();
            root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setX(x).setY(y).build());
        }
        boolean drop = touch.getActionMasked() == MotionEvent.ACTION_UP;
        root.dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(drop ? DragEvent.ACTION_DROP : DragEvent.ACTION_DRAG_LOCATION).setX(x).setY(y).build());
        if (drop) {
            // The end always reports success, whereas Android reports whether the drop was
            // accepted.
            root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setResult(true).build());
            mDragging = false;
        }
    }

    private void key(String name) {
        int code = KeyEvent.keyCodeFromString(name.startsWith("KEYCODE_") ? name : "KEYCODE_" + name);
        if (code == KeyEvent.KEYCODE_UNKNOWN) {
            throw new IllegalArgumentException("no key " + name);
        }
        View root = targetWindow(true, 0, 0);
        long now = SystemClock.uptimeMillis();
        root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        idle();
        root.dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
    }

    private int mMouseButtons;
    private float mMouseX, mMouseY;
    private long mMouseDown;

    /**
     * mouse press|release left|right|middle x y, mouse move x y, mouse scroll v [h]: a mouse on the
     * window at the pointer. With a button held its events are touches, else hover and wheel.
     */
    private void mouse(String[] w) {
        int action;
        float v = 0, h = 0;
        if (w[1].equals("scroll")) {
            action = MotionEvent.ACTION_SCROLL;
            v = Float.parseFloat(w[2]);
            h = w.length > 3 ? Float.parseFloat(w[3]) : 0;
        } else {
            boolean buttonChange = w[1].equals("press") || w[1].equals("release");
            int before = mMouseButtons;
            if (buttonChange) {
                int button = w[2].equals("left") ? MotionEvent.BUTTON_PRIMARY
                        : w[2].equals("right") ? MotionEvent.BUTTON_SECONDARY : MotionEvent.BUTTON_TERTIARY;
                mMouseButtons = w[1].equals("press") ? mMouseButtons | button : mMouseButtons & ~button;
            } else if (!w[1].equals("move")) {
                throw new IllegalArgumentException("mouse " + w[1]);
            }
            mMouseX = Float.parseFloat(w[buttonChange ? 3 : 2]);
            mMouseY = Float.parseFloat(w[buttonChange ? 4 : 3]);
            action = before == 0 && mMouseButtons != 0 ? MotionEvent.ACTION_DOWN
                    : before != 0 && mMouseButtons == 0 ? MotionEvent.ACTION_UP
                    : mMouseButtons != 0 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_HOVER_MOVE;
        }
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            mMouseDown = now;
        }
        MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties() };
        props[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
        coords[0].x = mMouseX;
        coords[0].y = mMouseY;
        coords[0].setAxisValue(MotionEvent.AXIS_VSCROLL, v);
        coords[0].setAxisValue(MotionEvent.AXIS_HSCROLL, h);
        MotionEvent event = MotionEvent.obtain(mMouseDown, now, action, 1, props, coords, 0, mMouseButtons, 1, 1, 2, 0,
                InputDevice.SOURCE_MOUSE, 0);
        View root = targetWindow(false, mMouseX, mMouseY);
        float[] at = origin(root);
        event.offsetLocation(-at[0], -at[1]);
        if (action == MotionEvent.ACTION_HOVER_MOVE || action == MotionEvent.ACTION_SCROLL) {
            root.dispatchGenericMotionEvent(event);
        } else {
            root.dispatchTouchEvent(event);
        }
        event.recycle();
    }

    /** trackball move dx dy | press | release: the trackball of the device, to the focused window. */
    private void trackball(String[] w) {
        int action = w[1].equals("press") ? MotionEvent.ACTION_DOWN : w[1].equals("release") ? MotionEvent.ACTION_UP
                : MotionEvent.ACTION_MOVE;
        float x = action == MotionEvent.ACTION_MOVE ? Float.parseFloat(w[2]) : 0;
        float y = action == MotionEvent.ACTION_MOVE ? Float.parseFloat(w[3]) : 0;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        event.setSource(InputDevice.SOURCE_TRACKBALL);
        targetWindow(true, 0, 0).dispatchTrackballEvent(event);
        event.recycle();
    }

    /** A key press and release on a hardware keyboard (device 1), to the focused window. */
    private void keyboard(String name) {
        int code = KeyEvent.keyCodeFromString(name.startsWith("KEYCODE_") ? name : "KEYCODE_" + name);
        if (code == KeyEvent.KEYCODE_UNKNOWN) {
            throw new IllegalArgumentException("no key " + name);
        }
        View root = targetWindow(true, 0, 0);
        long now = SystemClock.uptimeMillis();
        root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0, 0, 1, 0, 0, InputDevice.SOURCE_KEYBOARD));
        idle();
        root.dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0, 0, 1, 0, 0,
                InputDevice.SOURCE_KEYBOARD));
    }

    /**
     * ime text <text> | ime key <KEYCODE_NAME> | ime delete <n>: the soft keyboard, while shown, types
     * into the focused view through its input connection, as an input method does.
     */
    private void ime(String what, String arg) {
        View focus = targetWindow(true, 0, 0).findFocus();
        InputMethodManager imm = (InputMethodManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        InputConnection ic = focus == null || !shadowOf(imm).isSoftInputVisible() ? null
                : focus.onCreateInputConnection(new EditorInfo());
        if (ic == null) {
            out.println("no soft keyboard");
            return;
        }
        switch (what) {
        case "text":
            ic.commitText(arg, 1);
            break;
        case "key": {
            int code = KeyEvent.keyCodeFromString(arg.startsWith("KEYCODE_") ? arg : "KEYCODE_" + arg);
            long now = SystemClock.uptimeMillis();
            int flags = KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE;
            ic.sendKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, flags));
            ic.sendKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, flags));
            break;
        }
        case "delete":
            ic.deleteSurroundingText(Integer.parseInt(arg), 0);
            break;
        default:
            throw new IllegalArgumentException("ime " + what);
        }
    }

    /** The soft keyboard's height: showing it takes this much from the windows that resize for it. */
    private static final int SOFT_KEYBOARD_HEIGHT = 300;

    private void softKeyboard(boolean shown) {
        for (View root : windows()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((lp.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
                // The keyboard takes a fixed 300 px, and only windows set to adjust-resize are
                // laid out again; adjust-pan windows are left in place, whereas Android pans them.
                int h = root.getResources().getDisplayMetrics().heightPixels - (shown ? SOFT_KEYBOARD_HEIGHT : 0);
                root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, root.getWidth(), h);
            }
        }
        out.println("soft keyboard " + (shown ? "shown" : "hidden"));
    }

    /** The stand-in game controller's Android device id. */
    public static final int PAD_ID = 12;

    /**
     * pad [AXIS=value ...] [+BUTTON|-BUTTON ...]: the game controller's sticks, hat and triggers
     * at the given values (the axes not given at rest) as one joystick motion event, then each
     * button pressed (+) or released (-), to the window's focused view, as a controller sends
     * them. Axes: X Y Z RZ HAT_X HAT_Y LTRIGGER RTRIGGER; buttons: A B X Y L1 R1 START SELECT
     * THUMBL THUMBR BACK.
     */
    public static void pad(View window, String args) {
        pad(window, PAD_ID, args);
    }

    /** The same from the controller with that Android device id (a second one attached, say). */
    public static void pad(View window, int id, String args) {
        android.hardware.input.InputManager input = window.getContext().getSystemService(android.hardware.input.InputManager.class);
        if (InputDevice.getDevice(id) == null) {
            InputDevice.Builder pad = new InputDevice.Builder().setId(id).setName("Game controller")
                    .setDescriptor("stand-in-pad-" + id).setExternal(true).setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
            for (String axis : new String[] { "X", "Y", "Z", "RZ", "HAT_X", "HAT_Y", "LTRIGGER", "RTRIGGER" }) {
                boolean trigger = axis.endsWith("TRIGGER");
                pad.addMotionRange(MotionEvent.axisFromString("AXIS_" + axis), InputDevice.SOURCE_JOYSTICK,
                        trigger ? 0 : -1, 1, axis.startsWith("HAT") || trigger ? 0 : 0.1f, 0, 0);
            }
            shadowOf(input).addInputDevice(pad.build());
        }
        InputDevice device = InputDevice.getDevice(id);
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        boolean moved = false;
        List<KeyEvent> keys = new ArrayList<KeyEvent>();
        for (String w : args.trim().split("\\s+")) {
            if (w.contains("=")) {
                coords.setAxisValue(MotionEvent.axisFromString("AXIS_" + w.substring(0, w.indexOf('='))),
                        Float.parseFloat(w.substring(w.indexOf('=') + 1)));
                moved = true;
            } else if (w.length() > 1) {
                String name = w.substring(1).equals("BACK") ? "KEYCODE_BACK" : "KEYCODE_BUTTON_" + w.substring(1);
                keys.add(new KeyEvent(now, now, w.startsWith("+") ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP,
                        KeyEvent.keyCodeFromString(name), 0, 0, id, 0, 0, InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_KEYBOARD));
                ((org.robolectric.shadows.ShadowInputEvent) org.robolectric.shadow.api.Shadow.extract(keys.get(keys.size() - 1))).setDevice(device);
            }
        }
        if (moved) {
            MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
            props.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
            MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
                    new MotionEvent.PointerProperties[] { props }, new MotionEvent.PointerCoords[] { coords }, 0, 0, 1, 1,
                    id, 0, InputDevice.SOURCE_JOYSTICK, 0);
            ((org.robolectric.shadows.ShadowInputEvent) org.robolectric.shadow.api.Shadow.extract(event)).setDevice(device);
            window.dispatchGenericMotionEvent(event);
            event.recycle();
        }
        for (KeyEvent key : keys) {
            window.dispatchKeyEvent(key);
        }
    }

    /** Taps the item of the options menu of the activity in front, if a user could: shown and enabled. */
    private void menu(String itemName) {
        Activity activity = top().activity();
        int id = activity.getResources().getIdentifier(itemName, "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(itemName, "id", "android");
        }
        Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
                ReflectionHelpers.ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL),
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        Menu menu = panel == null ? null : ReflectionHelpers.getField(panel, "menu");
        MenuItem item = menu == null ? null : menu.findItem(id);
        if (item == null || !item.isVisible() || !item.isEnabled()) {
            throw new IllegalArgumentException("menu item " + itemName
                    + (item == null ? " not in the menu" : item.isVisible() ? " is disabled" : " is hidden"));
        }
        if (!menu.performIdentifierAction(id, 0)) {
            out.println("menu item not handled: " + itemName);
        }
    }

    /** Network off: no active network, and the connectivity broadcast goes out. */
    private void network(boolean on) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Network off leaves no active network info and also tells Engine; the broadcast that
        // follows carries no extras.
        NetworkInfo info = on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setActiveNetworkInfo(info);
        Engine.get().setNetwork(on);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        out.println("network " + (on ? "on" : "off"));
    }

    /**
     * Puts what each SurfaceView's surface shows over its place in the window, then draws again the
     * views that lie above it (its later siblings).
     */
    private static void drawSurfaces(View v, Canvas canvas) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Surface content comes from ShadowDeviceSurfaceView and is painted over the window, then
        // the later siblings are drawn again so they still cover it.
        if (v instanceof SurfaceView && Shadow.extract(v) instanceof ShadowDeviceSurfaceView) {
            drawAt(v, canvas, () -> ((ShadowDeviceSurfaceView) Shadow.extract(v)).drawSurface(canvas));
            ViewGroup parent = (ViewGroup) v.getParent();
            for (int i = parent.indexOfChild(v) + 1; i < parent.getChildCount(); i++) {
                View above = parent.getChildAt(i);
                if (above.getVisibility() == View.VISIBLE) {
                    drawAt(above, canvas, () -> above.draw(canvas));
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                drawSurfaces(((ViewGroup) v).getChildAt(i), canvas);
            }
        }
    }

    private static void drawAt(View v, Canvas canvas, Runnable draw) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        canvas.save();
        canvas.translate(at[0], at[1]);
        draw.run();
        canvas.restore();
    }

    /** Draws every window, bottom first, into one picture. */
    private void shot(String file) throws Exception {
        List<View> roots = windows();
        View base = top().activity().getWindow().getDecorView();
        int w = Math.max(1, base.getWidth()), h = Math.max(1, base.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View root : roots) {
            canvas.save();
            if (root != base) {
                float[] at = origin(root);
                canvas.translate(at[0], at[1]);
            }
            root.draw(canvas);
            drawSurfaces(root, canvas);
            canvas.restore();
        }
        File f = new File(file);
        FileOutputStream fos = new FileOutputStream(f);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();
        out.println("shot " + f.getAbsolutePath() + " " + w + "x" + h);
    }
}
