/*
 * Robolectric tests that open the app's real activities and drive the settings checkboxes, the
 * internet discovery sign-in page, the servers it lists, the More pages and Up, then check stored
 * preferences, the XFSession status and the events that Engine.get() records. Before each test the
 * XFSession singleton is dropped by reflection, so no listener or status carries over from an
 * earlier test. Every screen is opened through open(), which keeps its controller so that
 * closeScreens can close it afterwards. Sign-in results arrive from the app's threads, so the
 * tests poll with waitFor, which both sleeps and advances the main looper.
 */
package com.galsario.remote.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galsario.remote.MainActivity;
import com.galsario.remote.ServerListView;
import com.galsario.remote.SessionContext;
import com.galsario.remote.XFSession;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.dialog.SessionWelcomeDialog;
import com.galsario.remote.pad.thd.R;
import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.security.Coder;
import com.galsario.remote.security.CryptoObfuscator;
import com.galsario.remote.stub.Engine;
import com.galsario.remote.utils.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Settings, internet discovery sign-in and its servers, the More pages and Up.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's default preferences, which the assertions read directly to see what the screens
     * stored.
     */
    private final SharedPreferences prefs = Common.getDefaultPrefs(app);
    /**
     * Controllers in the order their screens were opened; a test that closes a screen itself
     * removes it here so that it is not closed twice.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /**
     * XFSession is a process singleton: the listener and status of an earlier test go.
     */
    @Before
    public void freshSession() throws Exception {
        // Both fields are private statics, so they are read and written with a null receiver once
        // made accessible.
        Field instance = XFSession.class.getDeclaredField("mInstance");
        Field listener = XFSession.class.getDeclaredField("mStListener");
        instance.setAccessible(true);
        listener.setAccessible(true);
        // The listener is closed through the old instance before the instance is nulled, because
        // after the null the next getInstance builds a new session with nothing to reach the old
        // listener.
        if (listener.get(null) != null) {
            ((XFSession) instance.get(null)).closeSTListener();
        }
        instance.set(null, null);
    }

    /** Lets the app's threads and the main looper run until the condition holds. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of a 20 ms real sleep plus 20 ms of main-looper time, about 8 s in
        // all; the sleep lets other threads progress and idleFor runs the messages they posted,
        // including delayed ones that have come due.
        for (int i = 0; i < 400; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        fail("still waiting after 8 s");
    }

    /** The screens a test opened close after it, so that no list of theirs takes found servers. */
    @After
    public void closeScreens() {
        // Closed newest first, so a screen opened on top of another goes before the one under it.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).close();
        }
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so
        // views can be found and clicked at once.
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    private RemotePreference openSettings() {
        // The extra bHasDvmtest is passed as false on every settings screen these tests open.
        return open(RemotePreference.class, new Intent(app, RemotePreference.class).putExtra("bHasDvmtest", false));
    }

    /** Settings, then the second header. */
    private RemotePreference openSignIn() {
        RemotePreference page = openSettings();
        // Position 1 is the second header; the idle runs the page switch that the click queued, so
        // the sign-in views exist once this returns.
        page.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static String text(Activity page, int id) {
        // Throws if the id is missing (null) or is not a TextView, which ends the calling test.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void signIn(Activity page, String email, String password) {
        ((TextView) page.findViewById(R.id.email_spinner)).setText(email);
        ((TextView) page.findViewById(R.id.password_edittext)).setText(password);
        // The click comes right after the text is set, so the page reads both fields as typed
        // here.
        page.findViewById(R.id.sign_in_btn).performClick();
    }

    private void showsStatus(Activity page, int string) throws InterruptedException {
        waitFor(() -> app.getString(string).equals(text(page, R.id.signin_title)));
    }

    @Test
    public void theSettingsCheckboxesAreStoredAndTakeEffect() throws Exception {
        RemotePreference page = openSettings();
        // Each checkbox is clicked once; the assertions below use the opposite value as the
        // default, so they pass only if a value was written.
        for (int id : new int[] { R.id.pref_hint, R.id.pref_autolock, R.id.pref_tracking, R.id.pref_compatible_mode }) {
            page.findViewById(id).performClick();
        }

        assertFalse(prefs.getBoolean("HINTCHECK", true));
        assertTrue(prefs.getBoolean("AUTOLOCK", false));
        assertFalse(prefs.getBoolean("USRTRACK", true));
        assertTrue(prefs.getBoolean("SP_KEY_COMPATIBLE_MODE", false));
        // With the hint checkbox cleared, the welcome dialog is not set to pop up by itself.
        assertFalse(SessionWelcomeDialog.isNeedAutoPopupDlg(app));

        // Cleared so that only log lines from the connection below are searched.
        ShadowLog.clear();
        ServerBean office = new ServerBean();
        office.setMacName("Office PC");
        office.setMacAddr("10.0.0.21");
        office.setMacPwd("secret");
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        // Connecting starts another activity; the wait ends once one has been started, by which
        // time the engine option has been set.
        main.clickConnectToServer(office, null);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // With compatible mode on, engine option 13 must hold the common decoder type.
        assertEquals(SessionContext.DECODER_TYPE_COMMON, Engine.get().option(13));
        // The session is quit and the list closes: with usage data off, no record and no event.
        shadowOf(main).callOnActivityResult(100, 203, null);
        main.finish();
        // Removed from opened and torn down here, so that closeScreens does not close it again and
        // the list has already closed before the checks below.
        opened.remove(opened.size() - 1).pause().stop().destroy();
        assertFalse(new File(app.getFilesDir(), "tracking").exists());
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().noneMatch(log -> log.msg.contains("CONNECT-SUCCESSFUL")));
    }

    @Test
    public void signInFollowsTheStatusKeepsThePasswordEncryptedAndSignOutForgetsIt() throws Exception {
        open(MainActivity.class, new Intent(app, MainActivity.class));
        RemotePreference page = openSignIn();
        signIn(page, "player@example.com", "letmein");
        showsStatus(page, R.string.internet_discovery_signed_in);

        // Empty default: a missing password fails the decrypt assertion rather than matching.
        String stored = prefs.getString("SP_KEY_XF_PWD_ENHANCED", "");
        assertNotEquals("letmein", stored);
        assertEquals("letmein", CryptoObfuscator.getInstance(app).decrypt(stored));
        assertEquals(app.getString(R.string.internet_discovery_sign_out), text(page, R.id.sign_in_btn));

        page.findViewById(R.id.sign_in_btn).performClick();
        // The second click on the same button signs out; status 2 is what the sign-out is waited
        // for.
        waitFor(() -> XFSession.getInstance(app).getStatus() == 2);
        // Sign-out writes empty strings rather than removing the keys, hence the null defaults.
        assertEquals("", prefs.getString("SP_KEY_XF_EMAIL", null));
        assertEquals("", prefs.getString("SP_KEY_XF_PWD_ENHANCED", null));
        assertEquals("", text(page, R.id.email_spinner));
        assertEquals(app.getString(R.string.internet_discovery_sign_in), text(page, R.id.sign_in_btn));
    }

    @Test
    public void cancelLogsOutAndKeepsTheAccount() throws Exception {
        open(MainActivity.class, new Intent(app, MainActivity.class));
        RemotePreference page = openSignIn();
        signIn(page, "player@example.com", "letmein");
        // Waiting for the button to read Cancel and be enabled catches the sign-in while it is
        // still under way.
        waitFor(() -> app.getString(R.string.cancel_button).equals(text(page, R.id.sign_in_btn))
                && page.findViewById(R.id.sign_in_btn).isEnabled());

        page.findViewById(R.id.sign_in_btn).performClick();
        waitFor(() -> XFSession.getInstance(app).getStatus() == 2 && page.findViewById(R.id.sign_in_btn).isEnabled());
        // Cancelling keeps the email both in the preferences and in the field.
        assertEquals("player@example.com", prefs.getString("SP_KEY_XF_EMAIL", null));
        assertEquals("player@example.com", text(page, R.id.email_spinner));
        assertEquals(app.getString(R.string.internet_discovery_sign_in), text(page, R.id.sign_in_btn));
    }

    @Test
    public void failuresShowTheirCauseAndEmptyFieldsCannotSignIn() throws Exception {
        open(MainActivity.class, new Intent(app, MainActivity.class));
        RemotePreference page = openSignIn();
        // The wrong password gives the sign-in failure status, and the password field stays
        // editable for a retry.
        signIn(page, "player@example.com", "wrong");
        showsStatus(page, R.string.internet_discovery_sign_failed);
        assertTrue(page.findViewById(R.id.password_edittext).isEnabled());

        // This address gives the network failure status instead.
        signIn(page, "nobody@example.com", "letmein");
        showsStatus(page, R.string.internet_discovery_sign_network_failed);

        waitFor(() -> XFSession.getInstance(app).getStatus() == 2);
        // Events gathered so far are drained, so the check below sees only what the empty-password
        // attempt produced.
        Engine.get().takeEvents();
        signIn(page, "player@example.com", "");
        // An empty password leaves the button disabled, and no sign-in event reaches the engine.
        assertFalse(page.findViewById(R.id.sign_in_btn).isEnabled());
        assertFalse(Engine.get().takeEvents().contains("sign in player@example.com"));
    }

    @Test
    public void theStoredAccountSignsInAgainWhenTheAppStarts() throws Exception {
        // commit() writes at once, before MainActivity reads the stored account.
        prefs.edit().putString("SP_KEY_XF_EMAIL", "player@example.com")
                .putString("SP_KEY_XF_PWD_ENHANCED", CryptoObfuscator.getInstance(app).encrypt("letmein")).commit();
        open(MainActivity.class, new Intent(app, MainActivity.class));
        // As the system does once the app has started, the network state reaches its receiver.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // Status 4 is what a completed sign-in is waited for here and below.
        waitFor(() -> XFSession.getInstance(app).getStatus() == 4);
        assertTrue(Engine.get().takeEvents().contains("sign in player@example.com"));
    }

    @Test
    public void theLegacyPasswordMovesToTheEncryptedStore() throws Exception {
        prefs.edit().putString("SP_KEY_XF_PWD", Coder.AESEncryptor.encrypt("AES_KEY_PLACEHOLDER", "letmein")).commit();
        XFSession.getInstance(app);

        assertEquals("", prefs.getString("SP_KEY_XF_PWD", null));
        assertEquals("letmein", CryptoObfuscator.getInstance(app).decrypt(prefs.getString("SP_KEY_XF_PWD_ENHANCED", "")));
    }

    @Test
    public void theDeviceAccountsAreSuggested() {
        // The page fills the email field with the device's first account and offers it as the
        // first suggestion.
        shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
        AutoCompleteTextView email = openSignIn().findViewById(R.id.email_spinner);

        assertEquals("me@example.com", email.getText().toString());
        assertEquals("me@example.com", email.getAdapter().getItem(0));
    }

    @Test
    public void signedInTheListShowsTheAccountsServersAndTheyConnect() throws Exception {
        prefs.edit().putString("SP_KEY_XF_EMAIL", "player@example.com")
                .putString("SP_KEY_XF_PWD_ENHANCED", CryptoObfuscator.getInstance(app).encrypt("letmein")).commit();
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        // Login is started directly rather than waiting for a connectivity broadcast.
        XFSession.getInstance(app).XFLogin();
        waitFor(() -> XFSession.getInstance(app).getStatus() == 4);
        shadowOf(main).clickMenuItem(R.id.menu_refresh);

        ListAdapter rows = ((ServerListView) main.findViewById(R.id.list_view)).getAdapter();
        // A one-element array so the lambda can record the row it found; the last row with work
        // type 2 wins.
        ServerBean[] wan = new ServerBean[1];
        waitFor(() -> {
            for (int i = 0; i < rows.getCount(); i++) {
                ServerBean row = (ServerBean) rows.getItem(i);
                if (row.getMacWorkType() == 2) {
                    wan[0] = row;
                }
            }
            return wan[0] != null;
        });
        assertEquals("Home PC", wan[0].getMacName());
        assertTrue(wan[0].getMacOnline());

        // A password is set on the row before connecting, as the connect path receives it with the
        // server.
        wan[0].setMacPwd("home");
        main.clickConnectToServer(wan[0], null);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent desktop = shadowOf(main).getNextStartedActivity();
        assertEquals(DesktopActivity.class.getName(), desktop.getComponent().getClassName());
        assertEquals("Home PC", desktop.getStringExtra("server_name"));
    }

    @Test
    public void theMorePagesShowTheVersionAndTheirAssets() throws Exception {
        RemoteAbout more = open(RemoteAbout.class, new Intent(app, RemoteAbout.class));
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // The version line is the version_info string formatted with the package's versionName and
        // versionCode.
        assertEquals(app.getString(R.string.version_info, info.versionName, info.versionCode), text(more, R.id.version_info));

        int[] pages = { R.id.acknowledgement, R.id.help, R.id.eula };
        String[] assets = { "Acknowledgements.htm", "help.html", "V11_EULA_110503.html" };
        for (int i = 0; i < pages.length; i++) {
            // List positions 1 to 3 open the acknowledgements, help and licence pages in that
            // order.
            more.getListView().performItemClick(null, i + 1, i + 1);
            shadowOf(Looper.getMainLooper()).idle();
            WebView page = more.findViewById(pages[i]);
            assertNotNull(page);
            // Opening and closing the asset throws if it is missing from the APK, so the URL check
            // below refers to a real file.
            app.getAssets().open(assets[i]).close();
            assertEquals("file:///android_asset/" + assets[i], shadowOf(page).getLastLoadedUrl());
        }
        // The license page gets its colour flag once the page has loaded.
        WebView eula = more.findViewById(R.id.eula);
        // onPageFinished is called directly, because the shadow WebView records URLs without
        // loading them.
        shadowOf(eula).getWebViewClient().onPageFinished(eula, shadowOf(eula).getLastLoadedUrl());
        assertEquals("javascript:colorflag=true;", shadowOf(eula).getLastLoadedUrl());
    }

    @Test
    public void theHelpLinkOpensTheHelpPage() {
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        main.findViewById(R.id.help_layout_area).performClick();
        // The intent the help area started is used to open the About screen, so its extras decide
        // which page shows.
        RemoteAbout more = open(RemoteAbout.class, shadowOf(main).getNextStartedActivity());

        WebView help = more.findViewById(R.id.help);
        assertEquals("file:///android_asset/help.html", shadowOf(help).getLastLoadedUrl());
    }

    @Test
    public void upReturnsToTheList() {
        Activity[] screens = { openSettings(), open(RemoteAbout.class, new Intent(app, RemoteAbout.class)) };
        for (Activity screen : screens) {
            // clickMenuItem returns true only when the activity handled Up.
            assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
            assertTrue(screen.isFinishing());
        }
    }
}
