/*
 * Drives MainActivity, the server list, through connecting to servers the Engine serves, and then
 * the DesktopActivity session that a connect starts, under Robolectric. The connect runs off the
 * main thread, so waitFor polls a condition while both sleeping and advancing the main looper.
 * Started activities are caught as the list's started-for-result intents, built by hand, and their
 * results are fed back with returnTo. Because takeEvents drains the Engine's log, seen keeps what
 * it has taken in a list that the test passes in. openList runs before each test and gives it a
 * fresh list screen.
 */
package com.galsario.remote.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galsario.remote.MainActivity;
import com.galsario.remote.ServerListView;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.pad.thd.R;
import com.galsario.remote.provider.Remote;
import com.galsario.remote.stub.Engine;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.ThreadHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Connecting to a server from the list and the remote desktop session (DesktopActivity), over the
 * stand-in engine's streamers (engine.properties).
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    @Before
    public void openList() {
        // A list that an earlier test left open would take the engine's announcements.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Stops the discovery thread of any list an earlier test left open, found by its class
            // name, before a new list is built.
            if (t instanceof ThreadHelper && t.getClass().getName().endsWith("ServerListView$DiscoveryListener")) {
                ((ThreadHelper) t).close(false);
            }
        }
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
    }

    private static void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        // Checks once, then runs up to ms / 25 rounds of a 25 ms real sleep plus 25 ms of
        // main-looper time, so 8000 ms allows 320 rounds; the test fails if the condition never
        // holds.
        boolean met = done.getAsBoolean();
        for (long t = 0; t < ms && !met; t += 25) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            met = done.getAsBoolean();
        }
        assertTrue(met);
    }

    private static boolean seen(List<String> events, String event) {
        // Events taken here are gone from the Engine, so they are kept in the caller's list across
        // polls.
        events.addAll(Engine.get().takeEvents());
        return events.contains(event);
    }

    private static ServerBean server(String name, String addr, String pwd) {
        ServerBean bean = new ServerBean();
        bean.setMacName(name);
        bean.setMacAddr(addr);
        bean.setMacPwd(pwd);
        bean.setMacSaveType(0);
        return bean;
    }

    /** Taps the row of a stored server and waits for the desktop it opens. */
    private ActivityController<DesktopActivity> connectFromList(ServerBean bean) throws Exception {
        // The desktop is built from the intent the list started, since Robolectric records the
        // start without running the activity.
        Intent desktop = connect(bean);
        return Robolectric.buildActivity(DesktopActivity.class, desktop).setup();
    }

    private Intent connect(ServerBean bean) throws Exception {
        main.clickConnectToServer(bean, null);
        // Waits up to 8 s for the background connect to start an activity for result, which must
        // be DesktopActivity.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 8000);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DesktopActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    private static void returnTo(MainActivity main, ActivityController<DesktopActivity> desktop) {
        // The shadow is taken before the desktop is destroyed, so that its result code and intent
        // can be passed to the list's onActivityResult afterwards.
        ShadowActivity shadow = shadowOf(desktop.get());
        desktop.pause().stop().destroy();
        shadowOf(main).callOnActivityResult(100, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void tappingAStoredServerOpensItsDesktopWithPictureAndSound() throws Exception {
        // Stored through the content provider before a new MainActivity is built, so the list
        // reads it.
        app.getContentResolver().insert(Remote.Servers.CONTENT_URI, server("Office", "10.0.0.21", "secret").getCV(false));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServerListView list = main.findViewById(R.id.list_view);
        int row = 0;
        // Rows are scanned by name until the Office row is found.
        while (!"Office".equals(((ServerBean) list.getAdapter().getItem(row)).getMacName())) {
            row++;
        }
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 8000);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class, intent).setup().get();

        // The desktop window is fullscreen, and more than three video frames and three audio
        // buffers have to arrive within 5 s.
        assertTrue((desktop.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        waitFor(() -> Engine.get().framesDelivered() > 3 && Engine.get().audioBuffersDelivered() > 3, 5000);
        assertTrue(Engine.get().isSessionRunning());
    }

    @Test
    public void aServerWithoutPasswordAsksForItAndSavesIt() throws Exception {
        ServerBean bean = server("Office", "10.0.0.21", "");
        main.saveIntoDB(bean);
        main.clickConnectToServer(bean, null);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.pwd_edittext) != null, 5000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText pwd = dialog.findViewById(R.id.pwd_edittext);
        // OK stays disabled while the password field is empty.
        assertFalse(dialog.getButton(Dialog.BUTTON_POSITIVE).isEnabled());

        pwd.setText("wrong");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // A wrong password keeps the dialog open and turns the field's hint into the bad-password
        // message, shown in red.
        waitFor(() -> app.getString(R.string.bad_password).equals(String.valueOf(pwd.getHint())) && dialog.isShowing(), 8000);
        assertEquals(Color.RED, pwd.getCurrentHintTextColor());

        pwd.setText("secret");
        // The right password with the save box ticked opens the desktop and writes the password
        // into the stored row.
        dialog.findViewById(R.id.save_pwd_ckbox).performClick();
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 8000);
        Cursor c = app.getContentResolver().query(Remote.Servers.CONTENT_URI, Remote.Servers.PROJECTION, "name=?",
                new String[] { "Office" }, null);
        assertTrue(c.moveToFirst());
        assertEquals("secret", c.getString(c.getColumnIndex(Remote.Servers.KEY_PWD)));
        c.close();
    }

    @Test
    public void cancellingTheConnectLeavesNoSession() throws Exception {
        main.clickConnectToServer(server("Office", "10.0.0.21", "secret"), null);
        List<String> events = new ArrayList<String>();
        // The cancel is pressed only after the Engine has logged the connect; afterwards no
        // session runs and no desktop starts.
        waitFor(() -> seen(events, "connect Office (10.0.0.21)"), 5000);
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        progress.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> seen(events, "connect cancelled"), 3000);

        assertFalse(Engine.get().isSessionRunning());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void quittingEndsTheSessionAndCountsIt() throws Exception {
        ActivityController<DesktopActivity> desktop = connectFromList(server("Office", "10.0.0.21", "secret"));
        // Back asks to quit; confirming finishes the desktop with result code 203, and once the
        // list receives that, the session stops and TIMES reads 1.
        desktop.get().onBackPressed();
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.session_quit_message), shadowOf(quit).getMessage().toString());
        quit.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(203, shadowOf(desktop.get()).getResultCode());
        returnTo(main, desktop);
        waitFor(() -> !Engine.get().isSessionRunning(), 2000);
        assertEquals(1, Common.getDefaultPrefs(app).getInt("TIMES", 0));
    }

    @Test
    public void aDroppedSessionShowsConnectionLostAndTryAgainReconnects() throws Exception {
        ActivityController<DesktopActivity> desktop = connectFromList(server("Office", "10.0.0.21", "secret"));
        // A dropped session finishes the desktop with RESULT_OK, after which the list shows the
        // connection-lost dialog, whose positive button starts a desktop again.
        Engine.get().dropSession();
        waitFor(() -> desktop.get().isFinishing(), 3000);
        assertEquals(Activity.RESULT_OK, shadowOf(desktop.get()).getResultCode());
        returnTo(main, desktop);

        AlertDialog lost = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.connection_lost), shadowOf(lost).getMessage().toString());
        // Clears the Engine's log before the retry.
        Engine.get().takeEvents();
        lost.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 10000);
    }

    @Test
    public void aDesktopLeftPausedEndsAndTheListReconnects() throws Exception {
        ActivityController<DesktopActivity> desktop = connectFromList(server("Office", "10.0.0.21", "secret"));
        // 16 s of looper time while paused end the desktop with RESULT_CANCELED, and the list then
        // starts a new desktop.
        desktop.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(desktop.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(desktop.get()).getResultCode());
        returnTo(main, desktop);
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 10000);
    }

    @Test
    public void anOldMacStreamerIsRefusedWithTheUpgradePrompt() throws Exception {
        main.clickConnectToServer(server("Old Mac", "10.0.0.24", "apple"), null);
        // The refusal comes before any session: a dialog whose message contains "too old" shows,
        // and no session runs.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("too old"), 8000);
        assertFalse(Engine.get().isSessionRunning());
    }

    @Test
    public void refusedConnectsShowTheirMessage() throws Exception {
        // Each row holds an address, a name used as the password too, and the name of the string
        // resource whose text the toast has to show; the resource is looked up by that name.
        String[][] cases = { { "10.0.0.25", "busy", "server_busy" }, { "10.0.0.26", "strict", "verify_failed" },
                { "10.0.0.22", "studio", "connect_failed" } };
        for (String[] c : cases) {
            main.clickConnectToServer(server(c[1], c[0], c[1]), null);
            String message = app.getString(app.getResources().getIdentifier(c[2], "string", app.getPackageName()));
            waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()), 8000);
        }
    }

    @Test
    public void aDvmtestServerShowsTheBenchmarkAndTracksIt() throws Exception {
        ActivityController<DesktopActivity> desktop = connectFromList(server("dvmtest one", "10.0.0.21", "secret"));
        // For the server named "dvmtest one" the desktop shows a text starting with "Time[", and
        // once the list is destroyed, the tracking file in the app's files directory holds
        // AvgFrameRate.
        waitFor(() -> benchmarkShown(desktop.get().getWindow().getDecorView()), 10000);
        returnTo(main, desktop);
        main.finish();
        mainController.pause().stop().destroy();
        String tracked = new String(Files.readAllBytes(new File(app.getFilesDir(), "tracking").toPath()));
        assertTrue(tracked, tracked.contains("AvgFrameRate="));
    }

    private static boolean benchmarkShown(View v) {
        // A TextView answers for itself; a group asks its children in order and stops at the first
        // match; any other view counts as no match.
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString().startsWith("Time[");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (benchmarkShown(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
