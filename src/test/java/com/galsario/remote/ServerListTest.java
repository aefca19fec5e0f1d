/*
 * Exercises the server list and the server editor together under Robolectric, on the real provider
 * and an engine that answers discovery, handshakes and wake-on-LAN and logs them as events.
 * Helpers drive the UI as a user would: main() starts MainActivity, contextMenu() long-presses a
 * row, editor() builds the EditorActivity that MainActivity asked for, and back() hands its result
 * back. Tests check both the list rows (ServerBean items of the adapter) and the stored rows
 * through the content resolver, and waitFor() polls until discovery has shown found servers such
 * as "Office PC" or "iMac".
 */
package com.galsario.remote;

import static com.galsario.remote.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.pad.thd.R;
import com.galsario.remote.preference.RemoteAbout;
import com.galsario.remote.preference.RemotePreference;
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
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.function.BooleanSupplier;

/**
 * The server list (MainActivity, ServerListView) and the server editor (EditorActivity) as the app
 * joins them, over the real provider and the stand-in engine (streamers of engine.properties).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerListTest {
    /**
     * Used for the content resolver and preferences outside any activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by editor() and read by back(), so back() must follow the editor() call for the same
     * editor.
     */
    private ShadowActivity.IntentForResult mEditorRequest;

    @Before
    public void stopListsOfEarlierTests() {
        // A list that an earlier test left open would take the engine's announcements.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // The listener is a nested type, so it is matched by class-name suffix; close(false)
            // halts and interrupts it without joining, so setup does not wait for it to end.
            if (t instanceof ThreadHelper && t.getClass().getName().endsWith("ServerListView$DiscoveryListener")) {
                ((ThreadHelper) t).close(false);
            }
        }
        // Found servers kept from an earlier test would otherwise show in this test's list.
        ServerListCache.getInstance().clear();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of a 25 ms sleep, which lets background threads work, and 25 ms of
        // idle, which lets the main thread apply their results: about 10 s before the final
        // assertion fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Inserts a row straight through the provider, bypassing the editor; the MAC may be null, and
     * save type 0 matches what the editor stores (see the first test).
     */
    private void store(String name, String addr, byte[] mac) {
        ServerBean bean = new ServerBean();
        bean.setMacName(name);
        bean.setMacAddr(addr);
        bean.setMacSaveType(0);
        // getCV(false) gives the bean's values; the MAC is added on top because the bean here
        // carries none.
        ContentValues cv = bean.getCV(false);
        cv.put(Remote.Servers.KEY_HWADDR, mac);
        app.getContentResolver().insert(Remote.Servers.CONTENT_URI, cv);
    }

    /**
     * moveToFirst on the result is true only when a stored row has that name.
     */
    private Cursor rowsNamed(String name) {
        return app.getContentResolver().query(Remote.Servers.CONTENT_URI, Remote.Servers.PROJECTION, "name=?",
                new String[] { name }, null);
    }

    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the activity's start-up work 100 ms, such as loading stored rows, before the test
        // looks at the list.
        idle(100);
        return main;
    }

    private static ServerListView list(MainActivity main) {
        return main.findViewById(R.id.list_view);
    }

    private static ServerBean row(MainActivity main, String name) {
        ServerListView list = list(main);
        for (int i = 0; i < list.getItemCount(); i++) {
            ServerBean bean = (ServerBean) list.getAdapter().getItem(i);
            if (name.equals(bean.getMacName())) {
                return bean;
            }
        }
        // null when the name is not in the list, which the tests use to assert a row is gone.
        return null;
    }

    /** A long press on the row: the context menu it brings up. */
    private static ListView contextMenu(MainActivity main, String name) {
        ServerListView list = list(main);
        int pos = 0;
        // The name must be in the list; the search does not stop at the end of the adapter.
        while (!name.equals(((ServerBean) list.getAdapter().getItem(pos)).getMacName())) {
            pos++;
        }
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible one; the row must be on screen.
        list.showContextMenuForChild(list.getChildAt(pos - list.getFirstVisiblePosition()));
        idle(100);
        // The context menu appears as an AlertDialog whose list items are the MenuItems that
        // item() searches.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static int item(ListView menu, String title) {
        for (int i = 0; i < menu.getCount(); i++) {
            if (title.equals(((MenuItem) menu.getItemAtPosition(i)).getTitle().toString())) {
                return i;
            }
        }
        // -1 means the entry is not offered, e.g. Delete on a found server.
        return -1;
    }

    private static void choose(ListView menu, String title) {
        menu.performItemClick(null, item(menu, title), 0);
        idle(100);
    }

    private static void tapButton(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle(100);
    }

    /** The editor that MainActivity asked for, started as Android would. */
    private ActivityController<EditorActivity> editor(MainActivity main) {
        // Taking the request also removes it from the shadow's queue, so each editor() call sees
        // the next request.
        mEditorRequest = shadowOf(main).getNextStartedActivityForResult();
        // A copy of the request intent, so the editor gets its own instance.
        ActivityController<EditorActivity> editor = Robolectric.buildActivity(EditorActivity.class, new Intent(mEditorRequest.intent)).setup();
        idle(100);
        return editor;
    }

    /** The editor finishes: MainActivity gets its result, then it stops. */
    private void back(MainActivity main, ActivityController<EditorActivity> editor) {
        assertTrue(editor.get().isFinishing());
        // The editor is paused, MainActivity receives the result, then the editor stops and is
        // destroyed; the list is checked only after this.
        editor.pause();
        shadowOf(main).receiveResult(mEditorRequest.intent, shadowOf(editor.get()).getResultCode(),
                shadowOf(editor.get()).getResultIntent());
        editor.stop().destroy();
        idle(100);
    }

    private static void type(EditorActivity editor, int id, String text) {
        ((EditText) editor.findViewById(id)).setText(text);
    }

    /** An item of the action bar, tapped; a disabled one does nothing. */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(100);
    }

    private static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, or none; the ConnectivityManager shadow and the engine are
        // switched together so the app's view and discovery agree.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        Engine.get().setNetwork(on);
        // The broadcast is what makes the list react; without it the changed state would go
        // unnoticed until some other refresh.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
    }

    @Test
    public void addSavesTheTypedEntryOnlyWithNameAndAddress() {
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.menu_add);
        ActivityController<EditorActivity> add = editor(main);
        EditorActivity editor = add.get();

        // An address alone is not enough: Done stays disabled and the editor stays open.
        type(editor, R.id.et_ip, "10.0.0.31");
        tap(editor, R.id.menu_done);
        assertFalse(editor.findViewById(R.id.menu_done).isEnabled());
        assertFalse(editor.isFinishing());

        type(editor, R.id.et_name, "Den PC");
        type(editor, R.id.et_pwd, "den");
        type(editor, R.id.et_port, "7000");
        // For port 7000 the info text names 7001 and 7002, the two ports after the one typed.
        assertEquals(editor.getString(R.string.port_info, 7001, 7002),
                ((TextView) editor.findViewById(R.id.tv_port_info)).getText().toString());
        tap(editor, R.id.menu_done);
        back(main, add);

        ServerBean row = row(main, "Den PC");
        assertEquals("10.0.0.31", row.getMacAddr());
        Cursor stored = rowsNamed("Den PC");
        assertTrue(stored.moveToFirst());
        ServerBean saved = new ServerBean(stored, false);
        // The list row and the stored row must share an id, so the list shows the saved entry
        // rather than a copy.
        assertEquals(row.getId(), saved.getId());
        assertEquals("den", saved.getMacPwd());
        assertEquals(7000, saved.getMacPort());
        assertEquals(0, saved.getMacSaveType());
    }

    @Test
    public void anEntryAddedAtAFoundServersAddressTakesItsRow() throws Exception {
        MainActivity main = main();
        // The add must happen after discovery has shown the found server, or there is no row for
        // it to take.
        waitFor(() -> row(main, "Office PC") != null);
        shadowOf(main).clickMenuItem(R.id.menu_add);
        ActivityController<EditorActivity> add = editor(main);
        type(add.get(), R.id.et_name, "Work Laptop");
        type(add.get(), R.id.et_ip, "10.0.0.21");
        tap(add.get(), R.id.menu_done);
        back(main, add);

        assertNull(row(main, "Office PC"));
        assertEquals("10.0.0.21", row(main, "Work Laptop").getMacAddr());
    }

    @Test
    public void leavingTheAddScreenWithoutDoneLeavesNoRow() {
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.menu_add);
        ActivityController<EditorActivity> add = editor(main);
        type(add.get(), R.id.et_name, "Attic");
        type(add.get(), R.id.et_ip, "10.0.0.40");
        add.get().onBackPressed();
        back(main, add);

        assertNull(row(main, "Attic"));
        Cursor all = app.getContentResolver().query(Remote.Servers.CONTENT_URI, null, null, null, null);
        // Robolectric starts each test with an empty database, so any row here could only come
        // from this add.
        assertEquals(0, all.getCount());
    }

    @Test
    public void editChangesTheRowAndAFoundServerOpensAsNew() throws Exception {
        store("Den PC", "10.0.0.31", null);
        MainActivity main = main();

        choose(contextMenu(main, "Den PC"), "Edit");
        ActivityController<EditorActivity> edit = editor(main);
        assertEquals("Den PC", ((EditText) edit.get().findViewById(R.id.et_name)).getText().toString());
        type(edit.get(), R.id.et_name, "Den Laptop");
        type(edit.get(), R.id.et_ip, "10.0.0.32");
        tap(edit.get(), R.id.menu_done);
        back(main, edit);
        assertNull(row(main, "Den PC"));
        assertEquals("10.0.0.32", row(main, "Den Laptop").getMacAddr());
        assertTrue(rowsNamed("Den Laptop").moveToFirst());

        // A found server has no stored row: its editor offers help but no delete, and Done stores
        // it, which gives the list row a positive id.
        waitFor(() -> row(main, "Office PC") != null);
        choose(contextMenu(main, "Office PC"), "Edit");
        ActivityController<EditorActivity> found = editor(main);
        assertNotNull(found.get().findViewById(R.id.menu_help));
        assertNull(found.get().findViewById(R.id.menu_delete));
        tap(found.get(), R.id.menu_done);
        back(main, found);
        assertTrue(row(main, "Office PC").getId() > 0);
        assertTrue(rowsNamed("Office PC").moveToFirst());
    }

    @Test
    public void deleteAsksFirstAndIsOfferedOnlyForStoredRows() throws Exception {
        store("Den PC", "10.0.0.31", null);
        store("Attic", "10.0.0.40", null);
        MainActivity main = main();
        waitFor(() -> row(main, "iMac") != null);
        // "iMac" is only found, not stored, so its menu lacks Delete.
        assertEquals(-1, item(contextMenu(main, "iMac"), main.getString(R.string.delete)));

        choose(contextMenu(main, "Den PC"), main.getString(R.string.delete));
        // The negative button keeps the row; only the positive one deletes it from both the list
        // and the provider.
        tapButton(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(row(main, "Den PC"));
        choose(contextMenu(main, "Den PC"), main.getString(R.string.delete));
        tapButton(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertNull(row(main, "Den PC"));
        assertFalse(rowsNamed("Den PC").moveToFirst());

        choose(contextMenu(main, "Attic"), "Edit");
        ActivityController<EditorActivity> edit = editor(main);
        // Delete in the editor asks the same question; after confirming, the editor finishes and
        // the row is gone.
        tap(edit.get(), R.id.menu_delete);
        tapButton(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        back(main, edit);
        assertNull(row(main, "Attic"));
        assertFalse(rowsNamed("Attic").moveToFirst());
    }

    @Test
    public void revertAndUpLeaveTheEntryAsItWas() {
        store("Den PC", "10.0.0.31", null);
        MainActivity main = main();
        // Both exits, Revert and Up, must discard the typed name and leave the stored row
        // unchanged.
        for (int exit : new int[] { R.id.menu_revert, android.R.id.home }) {
            choose(contextMenu(main, "Den PC"), "Edit");
            ActivityController<EditorActivity> edit = editor(main);
            type(edit.get(), R.id.et_name, "Changed");
            shadowOf(edit.get()).clickMenuItem(exit);
            back(main, edit);
            assertNull(row(main, "Changed"));
            assertTrue(rowsNamed("Den PC").moveToFirst());
        }
    }

    @Test
    public void refreshShowsProgressHandshakesAndFindsTheStreamers() throws Exception {
        store("Office Desk", "10.0.0.21", null);
        store("Den PC", "10.0.0.31", null);
        // Holds discovery's AsyncTask work, so the progress bar can be seen before any discovery
        // runs.
        PausedExecutorService discovery = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(discovery);
        MainActivity main = main();
        // Clears the engine's event log so the check below sees only events caused by this
        // refresh.
        Engine.get().takeEvents();

        tap(main, R.id.menu_refresh);
        // The root view covers the action bar too, where the progress bar is shown.
        View bar = main.findViewById(android.R.id.content).getRootView();
        assertTrue(contains(bar, ProgressBar.class));
        // Running the held tasks ends discovery, and the progress bar must go away.
        discovery.runAll();
        idle(100);
        assertFalse(contains(bar, ProgressBar.class));

        waitFor(() -> row(main, "Office Desk").getMacOnline() && row(main, "iMac") != null);
        assertTrue(Engine.get().takeEvents().contains("handshake 10.0.0.31 no answer"));
        assertFalse(row(main, "Den PC").getMacOnline());
        // Online rows first, then stored ones newest first, then the found ones.
        ServerListView list = list(main);
        // "Office Desk" is online and so first; "Den PC" is stored but offline and ends up last
        // here.
        assertEquals("Office Desk", ((ServerBean) list.getAdapter().getItem(0)).getMacName());
        assertEquals("Den PC", ((ServerBean) list.getAdapter().getItem(list.getItemCount() - 1)).getMacName());
        discovery.shutdown();
    }

    private static boolean contains(View v, Class<?> type) {
        // Only shown views count, so a hidden progress bar is not found.
        if (type.isInstance(v) && v.isShown()) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), type)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void noNetworkDarkensTheRowsAndItsReturnLooksAgain() throws Exception {
        store("Office Desk", "10.0.0.21", null);
        MainActivity main = main();
        // The network is switched on before the first wait so the list starts online.
        network(true);
        waitFor(() -> row(main, "Office Desk").getMacOnline() && row(main, "iMac") != null);

        network(false);
        assertFalse(row(main, "Office Desk").getMacOnline());
        // An offline row is drawn at half opacity; child 0 is the first visible row.
        assertEquals(0.5f, list(main).getChildAt(0).getAlpha(), 0.01f);

        Engine.get().takeEvents();
        network(true);
        waitFor(() -> row(main, "Office Desk").getMacOnline() && row(main, "iMac") != null);
        // The network's return triggers a fresh handshake with the stored address.
        assertTrue(Engine.get().takeEvents().contains("handshake 10.0.0.21 answered"));
    }

    @Test
    public void wakeOnLanWakesTheSleepingStreamerOfAStoredEntry() throws Exception {
        // The stored MAC must reach the engine as the colon-separated text checked below.
        store("Studio", "10.0.0.22", new byte[] { 0, 0x11, 0x22, 0x33, 0x44, 0x66 });
        MainActivity main = main();
        choose(contextMenu(main, "Studio"), "Edit");
        EditorActivity edit = editor(main).get();
        Engine.get().takeEvents();

        tap(edit, R.id.btn_wake_on_lan);
        // The wake dialog shows at once, and the wake-on-LAN request has already gone out.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Engine.get().takeEvents().contains("wake-on-lan 10.0.0.22 mac=00:11:22:33:44:66 port=6783"));
        // Longer than the dialog's display time, so it has closed by the next check.
        idle(3100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        // After the wake a refresh finds the streamer online.
        waitFor(() -> row(main, "Studio").getMacOnline());
    }

    @Test
    public void theEditorsHelpOpensTheHelpPage() {
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.menu_add);
        EditorActivity add = editor(main).get();
        tap(add, R.id.menu_help);
        Intent help = shadowOf(add).getNextStartedActivity();
        assertEquals(RemoteAbout.class.getName(), help.getComponent().getClassName());
        // RemoteAbout opens the help page, chosen by the extra "data".
        assertEquals("help", help.getStringExtra("data"));
    }

    @Test
    public void menusSendMailAndShareAndOpenSettingsAndMore() {
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.menu_share_this);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.share_this_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(main).clickMenuItem(R.id.menu_contact);
        Intent contact = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse("mailto:support@acme.example"), contact.getData());
        assertTrue(contact.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.contact_mail_default_body)));

        shadowOf(main).clickMenuItem(R.id.menu_game_request);
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals("support-games@acme.example", request.getData().getSchemeSpecificPart());
        assertEquals("[Acme Pad] Game feedback", request.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(main).clickMenuItem(R.id.menu_settings);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(RemotePreference.class.getName(), settings.getComponent().getClassName());
        // The settings screen is started with the extra "bHasDvmtest" present.
        assertTrue(settings.hasExtra("bHasDvmtest"));
        shadowOf(main).clickMenuItem(R.id.menu_more);
        assertEquals(RemoteAbout.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFifthFinishedSessionBringsTheRatingPromptOnTheNextStart() {
        MainActivity first = main();
        for (int i = 0; i < 5; i++) {
            // Five session-end results (request 100, result 203) as MainActivity receives them;
            // each one adds to the stored TIMES count.
            shadowOf(first).callOnActivityResult(100, 203, null);
        }
        // The prompt shows on the next start, not in the activity that counted the sessions.
        MainActivity main = main();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        rating.findViewById(R.id.rate_remind_btn).performClick();
        assertFalse(rating.isShowing());
        assertTrue(Common.getDefaultPrefs(main).getBoolean("ASK_RATING", true));
        // "Remind" keeps asking enabled but restarts the count at 0.
        assertEquals(0, Common.getDefaultPrefs(main).getInt("TIMES", -1));
    }

    @Test
    public void ratingNoStopsThePromptAndYesOpensTheStore() {
        // Writing TIMES directly puts the count at the level that brings up the prompt, without
        // running sessions.
        Common.getDefaultPrefs(app).edit().putInt("TIMES", 5).commit();
        MainActivity main = main();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_no_btn).performClick();
        assertFalse(Common.getDefaultPrefs(main).getBoolean("ASK_RATING", true));

        // "No" cleared ASK_RATING above, so it is set again to get the prompt once more.
        Common.getDefaultPrefs(app).edit().putInt("TIMES", 5).putBoolean("ASK_RATING", true).commit();
        main = main();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_yes_btn).performClick();
        assertFalse(Common.getDefaultPrefs(main).getBoolean("ASK_RATING", true));
        // "Yes" also stops the prompt, finishes MainActivity and opens the store at getRatingURI.
        assertTrue(main.isFinishing());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Common.getRatingURI(main), store.getData());
    }
}
