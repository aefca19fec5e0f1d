/*
 * Drives the session screen through Robolectric and checks gamepad mode by comparing the event
 * strings the engine collected. Touches, physical mouse, keyboard, controller and drag events are
 * fed to the window's decor view. The `desktop` field is shared by every helper and built lazily
 * by enterGamepad; a test sets it back to null to get a fresh screen and check what survives, such
 * as the welcome being shown once, the strip order and the last profile. Profiles are picked in
 * the strip, which a three-finger tap opens. engine() drains the recorded events, so each
 * assertion sees only what happened since the previous drain.
 */
package com.galsario.remote.gamepad;

import static com.galsario.remote.TestSupport.idle;
import static com.galsario.remote.TestSupport.fingers;
import static com.galsario.remote.TestSupport.mouse;
import static com.galsario.remote.TestSupport.desktopIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsario.remote.gamepad.bar.ProfileManagerAdapter;
import com.galsario.remote.gamepad.dialog.GamepadWelcomeDialog;
import com.galsario.remote.pad.thd.R;
import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.stub.Device;
import com.galsario.remote.stub.Engine;
import com.galsario.remote.utils.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Gamepad mode of the session screen (DesktopActivity and its GamepadMenuBar) over the stand-in
 * engine: each job is driven through the screen's own views and checked on what the engine got.
 */
@RunWith(RobolectricTestRunner.class)
public class GamepadTest {
    /**
     * Gives the private "profiles" directory and the default preferences that userProfile writes,
     * and the shadow that finds the hotkey popup.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until the first enterGamepad; tests reset it to null so that the next enterGamepad
     * builds a new activity instead of reusing this one.
     */
    private DesktopActivity desktop;
    /**
     * Set on every ACTION_DOWN and reused for each later event of the same gesture, so that all
     * the events of one gesture carry a single down time.
     */
    private long downTime;

    // ---- the screen ----------------------------------------------------------------------------

    /** The session screen connected to the stand-in's Office PC, switched to gamepad mode. */
    private void enterGamepad() throws Exception {
        // An existing screen is kept, so a second call on the same activity only clicks the game
        // button again.
        if (desktop == null) {
            desktop = Robolectric.buildActivity(DesktopActivity.class, desktopIntent("Office PC", "10.0.0.21", "secret"))
                    .setup().get();
        }
        click(R.id.controlpanel_game);
        // Drains whatever the switch into gamepad mode sent, so a test's first engine() call
        // returns only the events of its own steps.
        Engine.get().takeEvents();
    }

    private View view(int id) {
        return desktop.findViewById(id);
    }

    private void click(int id) {
        // performClick runs the view's click listener directly, without going through touch
        // dispatch.
        view(id).performClick();
        idle(50);
    }

    private List<String> engine() {
        // Also used with its result ignored, just to throw away events that the next assertion
        // should not see.
        return Engine.get().takeEvents();
    }

    private static String key(String action, int code) {
        // Builds a key event string in the form the engine records, so whole expected lists can be
        // compared with assertEquals.
        return "key " + action + " " + Engine.keyName(code);
    }

    /** The widgets of the loaded profile, in profile order (the background comes first). */
    private View widget(int index) {
        // Child 0 of the container is the background, so widget(0) is child 1, and profile indices
        // map one to one onto the profile's widgets.
        return ((ViewGroup) view(R.id.gamepad_widget_container)).getChildAt(index + 1);
    }

    /**
     * Returns the centre in window coordinates, which is what events dispatched to the decor view
     * use; a 200 by 200 view at (40, 500) gives (140, 600).
     */
    private float[] centre(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new float[] { at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f };
    }

    /** The fingers on the screen after the change; a lifting finger is given last. */
    private void touch(int action, float... xy) {
        // Only the first finger starts a new gesture; every other action reuses the stored down
        // time.
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            // The changing finger is the last pair in xy, so its index is the finger count minus
            // one: three fingers (6 values) give index 2, which is shifted into the pointer-index
            // bits of the action.
            action |= (xy.length / 2 - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        MotionEvent e = fingers(downTime, action, xy);
        // Dispatching to the decor view lets the real view tree decide which widget or gesture
        // handler takes the touch.
        desktop.getWindow().getDecorView().dispatchTouchEvent(e);
        // The event is recycled once dispatch has returned, because fingers builds a new one for
        // every call.
        e.recycle();
        idle(16);
    }

    private void tap(float[] at) {
        touch(MotionEvent.ACTION_DOWN, at);
        touch(MotionEvent.ACTION_UP, at);
        // The pause after lifting keeps this tap apart from whatever gesture the test sends next.
        idle(400);
    }

    /**
     * Three fingers go down one at a time and lift in reverse, and each lift lists the lifting
     * finger last, as touch expects; each call toggles the profile bar.
     */
    private void threeFingerTap() {
        touch(MotionEvent.ACTION_DOWN, 500, 300);
        touch(MotionEvent.ACTION_POINTER_DOWN, 500, 300, 600, 300);
        touch(MotionEvent.ACTION_POINTER_DOWN, 500, 300, 600, 300, 700, 300);
        touch(MotionEvent.ACTION_POINTER_UP, 500, 300, 600, 300, 700, 300);
        touch(MotionEvent.ACTION_POINTER_UP, 500, 300, 600, 300);
        touch(MotionEvent.ACTION_UP, 500, 300);
        idle(300);
    }

    /**
     * Matches the displayed title exactly and fails the test with an AssertionError when no strip
     * item carries it.
     */
    private View stripItem(String title) {
        ViewGroup strip = (ViewGroup) view(R.id.profile_list_view);
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView name = strip.getChildAt(i).findViewById(R.id.profile_display_name);
            if (name.getText().toString().equals(title)) {
                return strip.getChildAt(i);
            }
        }
        throw new AssertionError("no profile " + title);
    }

    /**
     * Reads the titles in the order the strip currently shows them, which is the order the drag
     * test checks before and after a rebuild.
     */
    private List<String> stripTitles() {
        ViewGroup strip = (ViewGroup) view(R.id.profile_list_view);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i).findViewById(R.id.profile_display_name)).getText().toString());
        }
        return titles;
    }

    /** A tap on the profile in the strip, opening the bar with three fingers if it is closed. */
    private void choose(String title) {
        // The three-finger tap toggles the bar, so it is sent only when the bar is hidden; sending
        // it when the bar is open would close it.
        if (!view(R.id.gamepad_profile_bar).isShown()) {
            threeFingerTap();
        }
        tap(centre(stripItem(title)));
        // Drains what the switch itself sends, such as the release of a latched toggle, which
        // aLatchedToggleIsReleasedOnceWhenTheProfileChanges checks on its own.
        engine();
    }

    private void press(View v) {
        touch(MotionEvent.ACTION_DOWN, centre(v));
    }

    private void release(View v) {
        touch(MotionEvent.ACTION_UP, centre(v));
    }

    /** A user profile file, as the editor saves one, placed first in the strip. */
    private void userProfile(String name, String body) throws Exception {
        // The file name doubles as the profile's title in the strip; mode 0 is
        // Context.MODE_PRIVATE.
        FileWriter out = new FileWriter(new File(app.getDir("profiles", 0), name));
        out.write("<STProfile name=\"GENERIC\" title=\"" + name + "\">" + body + "</STProfile>");
        out.close();
        // Overwrites the saved strip order with a list holding only this name, in the JSON array
        // form the preference is read with.
        Common.getDefaultPrefs(app).edit().putString(ProfileManagerAdapter.PREFS_PROFILE_LIST, "[\"" + name + "\"]").commit();
    }

    /**
     * Deliberately unterminated: the tag ends with a space and no ">", so each caller appends mode
     * and other attributes, closes the tag and adds the STAction children.
     */
    private static final String JOYSTICK = "<STJoystick gravity=\"LEFT_BOTTOM\" margin_left=\"40\" margin_bottom=\"40\" "
            + "width=\"200\" height=\"200\" background_up=\"joystick_pad\" foreground_up=\"joystick_nub\" "
            + "pad_radius=\"64\" nub_radius=\"24\" nub_movable_min_radius=\"16\" nub_movable_max_radius=\"64\" "
            + "touch_valid_radius=\"100\" ";

    private static boolean shows(ImageView image, int drawable) {
        // Compares the drawables' constant states, because a view's drawable and a freshly loaded
        // copy are different objects.
        return image.getDrawable().getConstantState().equals(image.getContext().getDrawable(drawable).getConstantState());
    }

    // ---- jobs ----------------------------------------------------------------------------------

    @Test
    public void enteringShowsWelcomeAndBarOnceThenTheLastProfileAndLeavingGoesBackToTheDesktop() throws Exception {
        // On the first entry the welcome dialog and the profile bar are both showing.
        enterGamepad();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GamepadWelcomeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(view(R.id.gamepad_profile_bar).isShown());
        // The welcome dialog closes by itself within three seconds.
        idle(3000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        choose("Skyrim");
        // Choosing a profile closes the bar, and each following three-finger tap opens or closes
        // it.
        assertFalse(view(R.id.gamepad_profile_bar).isShown());
        threeFingerTap();
        assertTrue(view(R.id.gamepad_profile_bar).isShown());
        threeFingerTap();
        assertFalse(view(R.id.gamepad_profile_bar).isShown());

        threeFingerTap();
        // The switch button leaves gamepad mode, hiding the widgets and showing a toast with the
        // desktop image.
        click(R.id.game_switch);
        assertFalse(view(R.id.gamepad_widget_container).isShown());
        assertTrue(shows((ImageView) ShadowToast.getLatestToast().getView(), R.drawable.toast_desktop));

        desktop = null;
        // A rebuilt screen skips the welcome and the bar and loads a profile whose second widget
        // sends space.
        enterGamepad();
        assertFalse(ShadowDialog.getLatestDialog() instanceof GamepadWelcomeDialog);
        assertFalse(view(R.id.gamepad_profile_bar).isShown());
        press(widget(1));
        release(widget(1));
        assertEquals(Arrays.asList(key("down", KeyEvent.KEYCODE_SPACE), key("up", KeyEvent.KEYCODE_SPACE)), engine());
    }

    @Test
    public void theBuiltInProfilesAreListedAndShowTheirGamesToast() throws Exception {
        enterGamepad();
        // The built-in profiles appear in alphabetical order when no saved order exists.
        assertEquals(Arrays.asList("Civilization V", "Diablo III", "Generic", "Pro Evolution Soccer", "Portal 2",
                "Skyrim", "World of Warcraft"), stripTitles());
        choose("Portal 2");
        // A game profile's toast shows that game's image as its first child, while Generic's toast
        // shows its name as text.
        assertTrue(shows((ImageView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0),
                R.drawable.gamepad_toast_portal));
        choose("Generic");
        assertEquals("Generic", ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString());
    }

    @Test
    public void buttonsSendTheirEventsByTriggerRepeatAndToggle() throws Exception {
        enterGamepad();
        choose("Generic");
        // Generic's second widget sends key down on press and key up on release, each as its own
        // event.
        press(widget(1));
        assertEquals(Arrays.asList(key("down", KeyEvent.KEYCODE_SPACE)), engine());
        release(widget(1));
        assertEquals(Arrays.asList(key("up", KeyEvent.KEYCODE_SPACE)), engine());
        press(widget(3));
        release(widget(3));
        // Generic's fourth widget clicks the left mouse button at the remote pointer rather than
        // at the touch point.
        assertEquals(Arrays.asList("mouse left down at pointer 640,320", "mouse left up at pointer 640,320"), engine());

        choose("Civilization V");
        press(widget(1));
        // Civilization V's second widget sends both down and up on press, so its release adds
        // nothing.
        assertEquals(Arrays.asList(key("down", KeyEvent.KEYCODE_ENTER), key("up", KeyEvent.KEYCODE_ENTER)), engine());
        release(widget(1));
        press(widget(3));
        release(widget(3));
        assertEquals(Arrays.asList("mouse wheel v=5 h=0"), engine());

        choose("Diablo III");
        press(widget(4));
        // Diablo III's fifth widget sends nothing on press; the whole T keystroke comes on
        // release.
        assertEquals(Collections.emptyList(), engine());
        release(widget(4));
        assertEquals(Arrays.asList(key("down", KeyEvent.KEYCODE_T), key("up", KeyEvent.KEYCODE_T)), engine());
        press(widget(2));
        // The button is held for 700 ms of real time; the test then expects at least three
        // right-button downs and a single up as the last event.
        Thread.sleep(700);
        release(widget(2));
        List<String> repeated = engine();
        assertTrue(repeated.toString(), Collections.frequency(repeated, "mouse right down at pointer 640,320") >= 3);
        assertEquals("mouse right up at pointer 640,320", repeated.get(repeated.size() - 1));

        choose("Skyrim");
        press(widget(3));
        release(widget(3));
        // Skyrim's fourth widget latches: the first press and release sends only SHIFT_LEFT down,
        // the second only the up.
        assertEquals(Arrays.asList(key("down", KeyEvent.KEYCODE_SHIFT_LEFT)), engine());
        press(widget(3));
        release(widget(3));
        assertEquals(Arrays.asList(key("up", KeyEvent.KEYCODE_SHIFT_LEFT)), engine());
    }

    @Test
    public void joystickPressesAndReleasesItsDirectionsInEachMode() throws Exception {
        enterGamepad();
        choose("Generic");
        // The joystick's centre is taken once and reused after profile changes, so each profile
        // must place its joystick at the same spot.
        float[] c = centre(widget(0));
        touch(MotionEvent.ACTION_DOWN, c);
        touch(MotionEvent.ACTION_MOVE, c[0], c[1] - 60);
        touch(MotionEvent.ACTION_MOVE, c[0] + 60, c[1] - 60);
        touch(MotionEvent.ACTION_MOVE, c[0] + 60, c[1]);
        touch(MotionEvent.ACTION_UP, c[0] + 60, c[1]);
        // Moving north presses up, moving to north-east adds right, moving east releases up, and
        // lifting releases right, so the keys follow the direction as it changes.
        assertEquals(Arrays.asList(key("down", KeyEvent.KEYCODE_DPAD_UP), key("down", KeyEvent.KEYCODE_DPAD_RIGHT),
                key("up", KeyEvent.KEYCODE_DPAD_UP), key("up", KeyEvent.KEYCODE_DPAD_RIGHT)), engine());

        choose("Skyrim");
        touch(MotionEvent.ACTION_DOWN, c);
        touch(MotionEvent.ACTION_MOVE, c[0] + 50, c[1] - 50);
        touch(MotionEvent.ACTION_UP, c[0] + 50, c[1] - 50);
        // In Skyrim the diagonal presses W then D, and lifting releases them in reverse order.
        assertEquals(Arrays.asList(key("down", KeyEvent.KEYCODE_W), key("down", KeyEvent.KEYCODE_D),
                key("up", KeyEvent.KEYCODE_D), key("up", KeyEvent.KEYCODE_W)), engine());

        choose("Diablo III");
        touch(MotionEvent.ACTION_DOWN, c);
        touch(MotionEvent.ACTION_MOVE, c[0] + 60, c[1] - 50);
        touch(MotionEvent.ACTION_UP, c[0] + 60, c[1] - 50);
        // In Diablo III the diagonal offset (60, -50) sends a single key, 2, as one down and one
        // up.
        assertEquals(Arrays.asList(key("down", KeyEvent.KEYCODE_2), key("up", KeyEvent.KEYCODE_2)), engine());
    }

    @Test
    public void backgroundGesturesClickAndDragAsTheProfileMapsThem() throws Exception {
        enterGamepad();
        choose("Generic");
        tap(new float[] { 600, 300 });
        // A quick tap on the background clicks the left button at the touch point.
        assertEquals(Arrays.asList("mouse left down 600,300", "mouse left up 600,300"), engine());
        touch(MotionEvent.ACTION_DOWN, 600, 300);
        // Holding 800 ms before lifting turns the touch into a right click.
        idle(800);
        touch(MotionEvent.ACTION_UP, 600, 300);
        assertEquals(Arrays.asList("mouse right down 600,300", "mouse right up 600,300"), engine());
        touch(MotionEvent.ACTION_DOWN, 600, 300);
        touch(MotionEvent.ACTION_MOVE, 620, 310);
        touch(MotionEvent.ACTION_MOVE, 650, 320);
        touch(MotionEvent.ACTION_UP, 650, 320);
        // A one-finger drag holds the left button and reports one move to the final point, not one
        // per step.
        assertEquals(Arrays.asList("mouse left down 600,300", "mouse move 650,320", "mouse left up 650,320"), engine());
        touch(MotionEvent.ACTION_DOWN, 600, 300);
        touch(MotionEvent.ACTION_POINTER_DOWN, 600, 300, 700, 300);
        touch(MotionEvent.ACTION_POINTER_UP, 600, 300, 700, 300);
        touch(MotionEvent.ACTION_UP, 600, 300);
        // A two-finger tap that does not move gives a right click at the first finger.
        assertEquals(Arrays.asList("mouse right down 600,300", "mouse right up 600,300"), engine());
        touch(MotionEvent.ACTION_DOWN, 600, 300);
        touch(MotionEvent.ACTION_POINTER_DOWN, 600, 300, 700, 300);
        touch(MotionEvent.ACTION_MOVE, 600, 320, 700, 320);
        touch(MotionEvent.ACTION_MOVE, 600, 350, 700, 350);
        touch(MotionEvent.ACTION_POINTER_UP, 600, 350, 700, 350);
        touch(MotionEvent.ACTION_UP, 600, 350);
        // A two-finger drag sends relative moves that follow the first finger: y goes 300, 320,
        // 350, giving steps of 20 and then 30.
        assertEquals(Arrays.asList("mouse move by 0,20 to 600,320", "mouse move by 0,30 to 600,350"), engine());

        choose("World of Warcraft");
        touch(MotionEvent.ACTION_DOWN, 600, 300);
        touch(MotionEvent.ACTION_MOVE, 620, 310);
        touch(MotionEvent.ACTION_MOVE, 650, 320);
        touch(MotionEvent.ACTION_UP, 650, 320);
        // World of Warcraft maps a one-finger drag to a right-button hold at the pointer with one
        // relative move between press and release.
        assertEquals(Arrays.asList("mouse right down at pointer 600,300", "mouse move by 30,10 to 630,310",
                "mouse right up at pointer 630,310"), engine());
    }

    /**
     * Spreads two fingers from 200 px apart to 400 px apart and lifts them, then after a pause
     * drags two fingers 20 px and then 30 px down.
     */
    private void pinchThenScroll() {
        touch(MotionEvent.ACTION_DOWN, 500, 300);
        touch(MotionEvent.ACTION_POINTER_DOWN, 500, 300, 700, 300);
        touch(MotionEvent.ACTION_MOVE, 450, 300, 750, 300);
        touch(MotionEvent.ACTION_MOVE, 400, 300, 800, 300);
        touch(MotionEvent.ACTION_POINTER_UP, 400, 300, 800, 300);
        touch(MotionEvent.ACTION_UP, 400, 300);
        idle(400);
        touch(MotionEvent.ACTION_DOWN, 500, 300);
        touch(MotionEvent.ACTION_POINTER_DOWN, 500, 300, 700, 300);
        touch(MotionEvent.ACTION_MOVE, 500, 320, 700, 320);
        touch(MotionEvent.ACTION_MOVE, 500, 350, 700, 350);
        touch(MotionEvent.ACTION_POINTER_UP, 500, 350, 700, 350);
        touch(MotionEvent.ACTION_UP, 500, 350);
        idle(400);
    }

    @Test
    public void pinchAndTwoFingerScrollActPerGame() throws Exception {
        enterGamepad();
        choose("Civilization V");
        pinchThenScroll();
        // In Civilization V the pinch gives one wheel step of -5, and the two scroll steps give
        // wheel values of -20 and -30, matching the 20 and 30 px of finger travel.
        assertEquals(Arrays.asList("mouse wheel v=-5 h=0", "mouse wheel v=-20 h=0", "mouse wheel v=-30 h=0"), engine());
        choose("Diablo III");
        pinchThenScroll();
        // Diablo III sends Z for the pinch, and the two-finger scroll sends nothing.
        assertEquals(Arrays.asList(key("down", KeyEvent.KEYCODE_Z), key("up", KeyEvent.KEYCODE_Z)), engine());
        choose("World of Warcraft");
        pinchThenScroll();
        assertEquals(Arrays.asList("mouse wheel v=0 h=0", "mouse wheel v=-6 h=0"), engine());
    }

    @Test
    public void physicalMouseAndKeyboardActPerGame() throws Exception {
        enterGamepad();
        // The physical mouse events go through the same decor view as the touches.
        View window = desktop.getWindow().getDecorView();
        choose("World of Warcraft");
        mouse(window, MotionEvent.ACTION_HOVER_MOVE, 0, 300, 200, 0, 0);
        mouse(window, MotionEvent.ACTION_SCROLL, 0, 300, 200, 1, 0);
        mouse(window, MotionEvent.ACTION_DOWN, MotionEvent.BUTTON_SECONDARY, 300, 200, 0, 0);
        mouse(window, MotionEvent.ACTION_MOVE, MotionEvent.BUTTON_SECONDARY, 310, 195, 0, 0);
        mouse(window, MotionEvent.ACTION_UP, 0, 310, 195, 0, 0);
        // World of Warcraft moves the pointer absolutely while hovering, turns a right-button drag
        // into a relative move and ends with the release at the pointer.
        assertEquals(Arrays.asList("mouse move 300,200", "mouse wheel v=-20 h=0", "mouse right down 300,200",
                "mouse move by 20,-10 to 320,190", "mouse right up at pointer 320,190"), engine());

        choose("Portal 2");
        mouse(window, MotionEvent.ACTION_HOVER_MOVE, 0, 300, 200, 0, 0);
        // The first hover only sets where the mouse is; what it sends is dropped so that the next
        // move is measured from (300, 200).
        engine();
        mouse(window, MotionEvent.ACTION_HOVER_MOVE, 0, 310, 195, 0, 0);
        mouse(window, MotionEvent.ACTION_DOWN, MotionEvent.BUTTON_PRIMARY, 310, 195, 0, 0);
        mouse(window, MotionEvent.ACTION_UP, 0, 310, 195, 0, 0);
        // Portal 2 reports the hover of (10, -5) as a relative move of (60, -30), and the clicks
        // land at the remote pointer.
        assertEquals(Arrays.asList("mouse move by 60,-30 to 2186,1366", "mouse left down at pointer 2186,1366",
                "mouse left up at pointer 2186,1366"), engine());

        // Sends A down, BACK down, A up and BACK up from a keyboard source; the expected list
        // shows BACK reaching the engine as ESCAPE and A unchanged.
        for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
            for (int code : new int[] { KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_BACK }) {
                long now = SystemClock.uptimeMillis();
                desktop.getWindow().getDecorView().dispatchKeyEvent(
                        new KeyEvent(now, now, action, code, 0, 0, 1, 0, 0, InputDevice.SOURCE_KEYBOARD));
            }
        }
        assertEquals(Arrays.asList(key("down", KeyEvent.KEYCODE_A), key("down", KeyEvent.KEYCODE_ESCAPE),
                key("up", KeyEvent.KEYCODE_A), key("up", KeyEvent.KEYCODE_ESCAPE)), engine());
    }

    @Test
    public void gameControllerSticksAndButtonsReachTheEngineAsJoystickEvents() throws Exception {
        enterGamepad();
        choose("Pro Evolution Soccer");
        View window = desktop.getWindow().getDecorView();
        Device.pad(window, "X=1 Y=-0.5 +A");
        Device.pad(window, "X=1 Y=-0.5 RTRIGGER=1 -A +BACK");
        // The first report from a controller sends every axis group and then the buttons; the
        // second sends only the changed trigger pair, then A's release (0x0) and BACK's press
        // (0x40) as separate button events.
        assertEquals(Arrays.asList("joystick X_Y 32767,-14563 device 0", "joystick HAT_XY 0,0 device 0",
                "joystick Z_RZ 0,0 device 0", "joystick LT_RT 0,0 device 0", "joystick BUTTON 0x1 device 0",
                "joystick LT_RT 0,32767 device 0", "joystick BUTTON 0x0 device 0", "joystick BUTTON 0x40 device 0"),
                engine());
    }

    @Test
    public void twoGameControllersEachKeepTheirOwnSticksAndButtons() throws Exception {
        enterGamepad();
        choose("Pro Evolution Soccer");
        View window = desktop.getWindow().getDecorView();
        Device.pad(window, "X=1 +A");
        engine();
        Device.pad(window, Device.PAD_ID + 1, "X=1 +X");
        // The second controller is reported as device 1 with its own full first report, and its
        // buttons (0x4 for X) do not include the first controller's A.
        assertEquals(Arrays.asList("joystick X_Y 32767,0 device 1", "joystick HAT_XY 0,0 device 1",
                "joystick Z_RZ 0,0 device 1", "joystick LT_RT 0,0 device 1", "joystick BUTTON 0x4 device 1"), engine());
    }

    @Test
    public void barButtonsShowHintsAndKeysAndHideTheWidgetsPerProfile() throws Exception {
        enterGamepad();
        choose("Skyrim");
        // Skyrim hides both the scrollbar and the g-sensor buttons of the bar.
        assertFalse(view(R.id.game_func_scrollbar).isShown() || view(R.id.game_func_gsensor).isShown());
        threeFingerTap();
        click(R.id.game_hints);
        // The hints button opens a dialog containing the welcome flipper.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.session_welcome_flipper).isShown());
        ShadowDialog.getLatestDialog().dismiss();
        threeFingerTap();
        click(R.id.game_func_keyboard);
        PopupWindow keys = shadowOf(app).getLatestPopupWindow();
        // The keyboard button opens a popup holding the common hotkey bar.
        assertTrue(keys.isShowing() && keys.getContentView().findViewById(R.id.hotkeybar_common) != null);
        keys.dismiss();

        threeFingerTap();
        click(R.id.game_func_toggleui);
        // The toggle button hides the widgets; switching to Generic shows them again, back in
        // Skyrim they are hidden while the toggle button is not selected.
        assertFalse(widget(0).isShown() || widget(1).isShown());
        choose("Generic");
        assertTrue(widget(0).isShown());
        choose("Skyrim");
        assertFalse(widget(0).isShown());
        assertFalse(view(R.id.game_func_toggleui).isSelected());
    }

    @Test
    public void longPressDragMovesAProfileInTheStripAndTheOrderIsKept() throws Exception {
        enterGamepad();
        // Waiting lets the welcome dialog close before the strip is touched.
        idle(3000);
        View civ = stripItem("Civilization V");
        touch(MotionEvent.ACTION_DOWN, centre(civ));
        idle(800);
        // A long press on a strip item hides it while it is being dragged.
        assertEquals(View.GONE, civ.getVisibility());
        float[] to = centre(stripItem("Generic"));
        // The drop point is moved just inside Generic's right edge (half the width minus 4 px), so
        // the dragged item lands after Generic, as the expected order shows.
        to[0] += stripItem("Generic").getWidth() / 2f - 4;
        // The system's part of the drag and drop, which Robolectric's windows cannot start.
        View window = desktop.getWindow().getDecorView();
        for (int action : new int[] { DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION,
                DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED }) {
            // All four drag events carry the same point and the dragged item as local state, which
            // is what the strip's drag listener gets.
            window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(to[0]).setY(to[1])
                    .setLocalState(civ).build());
        }
        idle(300);
        List<String> moved = Arrays.asList("Diablo III", "Generic", "Civilization V", "Pro Evolution Soccer",
                "Portal 2", "Skyrim", "World of Warcraft");
        assertEquals(moved, stripTitles());

        desktop = null;
        enterGamepad();
        // A new screen shows the moved order, so the order is saved rather than kept only in the
        // view.
        assertEquals(moved, stripTitles());
    }

    // ---- the rules the jobs rest on ------------------------------------------------------------

    @Test
    public void eightWayJoystickPressesOnlyTheDirectionsThatHaveAnAction() throws Exception {
        // An eight-way joystick whose only actions are for north and east.
        userProfile("Pad8", JOYSTICK + "mode=\"P8\"><STAction trigger=\"NORTH\"><STActionEvent code=\"KEYCODE_W\"/>"
                + "</STAction><STAction trigger=\"EAST\"><STActionEvent code=\"KEYCODE_D\"/></STAction></STJoystick>");
        enterGamepad();
        choose("Pad8");
        float[] c = centre(widget(0));
        touch(MotionEvent.ACTION_DOWN, c);
        touch(MotionEvent.ACTION_MOVE, c[0] - 50, c[1] - 50);
        touch(MotionEvent.ACTION_MOVE, c[0], c[1] - 60);
        touch(MotionEvent.ACTION_MOVE, c[0] + 50, c[1] - 50);
        touch(MotionEvent.ACTION_UP, c[0] + 50, c[1] - 50);
        // Moving north-west, north and then north-east sends only W: the diagonals have no action
        // and do not fall back to pressing D.
        assertEquals(Arrays.asList(key("down", KeyEvent.KEYCODE_W), key("up", KeyEvent.KEYCODE_W)), engine());
    }

    @Test
    @Config(qualifiers = "+xhdpi")
    public void joystickOffsetsWithinTheMinimumRadiusPressNothing() throws Exception {
        // The same joystick with a minimum radius of 0, in four-way mode, with actions for north
        // and east.
        userProfile("Zero", JOYSTICK.replace("min_radius=\"16\"", "min_radius=\"0\"") + "mode=\"P4\"><STAction "
                + "trigger=\"NORTH\"><STActionEvent code=\"KEYCODE_W\"/></STAction><STAction trigger=\"EAST\">"
                + "<STActionEvent code=\"KEYCODE_D\"/></STAction></STJoystick>");
        enterGamepad();
        choose("Generic");
        float[] c = centre(widget(0));
        touch(MotionEvent.ACTION_DOWN, c);
        touch(MotionEvent.ACTION_MOVE, c[0], c[1] - 20);
        touch(MotionEvent.ACTION_UP, c[0], c[1] - 20);
        // With xhdpi, a 20 px offset stays inside Generic's minimum radius, so nothing is pressed.
        assertEquals(Collections.emptyList(), engine());

        choose("Zero");
        touch(MotionEvent.ACTION_DOWN, c);
        touch(MotionEvent.ACTION_MOVE, c[0], c[1] - 60);
        touch(MotionEvent.ACTION_UP, c[0], c[1] - 60);
        // With the minimum radius at 0, a 60 px offset north presses W in the user profile.
        assertEquals(Arrays.asList(key("down", KeyEvent.KEYCODE_W), key("up", KeyEvent.KEYCODE_W)), engine());
    }

    @Test
    public void joystickRepeatsAsAButtonWithTheSameRepeatPolicy() throws Exception {
        // Joystick and button share this repeat setting, so their repeats can be counted against
        // each other.
        String repeat = "repeat=\"ALL\" repeat_delay=\"100\" repeat_interval=\"300\"";
        userProfile("Repeat", JOYSTICK + "mode=\"P4\" " + repeat + "><STAction trigger=\"NORTH\">"
                + "<STActionEvent code=\"KEYCODE_W\"/></STAction></STJoystick><STButton gravity=\"RIGHT_BOTTOM\" "
                + "margin_right=\"40\" margin_bottom=\"40\" background_up=\"std_gp_bg_released\" " + repeat + ">"
                + "<STAction><STActionEvent code=\"KEYCODE_B\"/></STAction></STButton>");
        enterGamepad();
        choose("Repeat");
        float[] button = centre(widget(1));
        float[] north = centre(widget(0));
        north[1] -= 60;
        touch(MotionEvent.ACTION_DOWN, button);
        // The button keeps finger 0, and the joystick gets the second finger, pushed 60 px north.
        touch(MotionEvent.ACTION_POINTER_DOWN, button[0], button[1], north[0], north[1]);
        // Between two ticks (100, 400, 700, 1000 ms), so both widgets repeat the same number of times.
        Thread.sleep(850);
        touch(MotionEvent.ACTION_POINTER_UP, button[0], button[1], north[0], north[1]);
        touch(MotionEvent.ACTION_UP, button);
        List<String> sent = engine();
        // The button repeats at least three times, and the joystick sends exactly as many downs
        // and ups as the button.
        assertTrue(sent.toString(), Collections.frequency(sent, key("down", KeyEvent.KEYCODE_B)) >= 3);
        assertEquals(sent.toString(), Collections.frequency(sent, key("down", KeyEvent.KEYCODE_B)),
                Collections.frequency(sent, key("down", KeyEvent.KEYCODE_W)));
        assertEquals(sent.toString(), Collections.frequency(sent, key("up", KeyEvent.KEYCODE_B)),
                Collections.frequency(sent, key("up", KeyEvent.KEYCODE_W)));
    }

    @Test
    public void aLatchedToggleIsReleasedOnceWhenTheProfileChanges() throws Exception {
        enterGamepad();
        choose("Skyrim");
        press(widget(3));
        release(widget(3));
        engine();
        threeFingerTap();
        // A strip tap is used instead of choose so that the events of the profile change are kept:
        // exactly one SHIFT_LEFT up for the latched Skyrim toggle.
        tap(centre(stripItem("Generic")));
        assertEquals(Arrays.asList(key("up", KeyEvent.KEYCODE_SHIFT_LEFT)), engine());
    }
}
