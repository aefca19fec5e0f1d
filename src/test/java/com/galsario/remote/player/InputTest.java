/*
 * Drives the session screen under Robolectric with hand-built touch, drag, key, mouse and
 * trackball events, and compares the strings the Engine logs for each with the expected ones. Each
 * screen test starts with open, which sets the hints preference, builds DesktopActivity from an
 * intent, draws one frame and drains the log, so later assertions see only what the test itself
 * caused. The helpers share mDesktop and mDownTime: touch keeps one down time across a gesture's
 * moves and ups, while find, tap and swipe reach views in any window, including dialogs and the
 * bar. The last test checks ZoomControl on its own, without an activity.
 */
package com.galsario.remote.player;

import static com.galsario.remote.TestSupport.idle;
import static com.galsario.remote.TestSupport.fingers;
import static com.galsario.remote.TestSupport.mouse;
import static com.galsario.remote.TestSupport.desktopIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galsario.remote.pad.thd.R;
import com.galsario.remote.scrollbar.WheelView;
import com.galsario.remote.session.ControlPanelIcon;
import com.galsario.remote.stub.Engine;
import com.galsario.remote.utils.Common;
import com.galsario.remote.zoom.ZoomControl;
import com.galsario.remote.zoom.ZoomState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/**
 * Input on the session screen (DesktopActivity as the app builds it, on the stand-in engine):
 * gestures and zoom, what the engine receives from them, the control bar, the hotkeys, the soft
 * and hardware keyboards, mouse, trackball, the scroll wheel and the auto-pan.
 */
@RunWith(RobolectricTestRunner.class)
public class InputTest {
    /**
     * Short names for the three actions the gesture helpers pass most; pointer-down and pointer-up
     * actions are built by pointer.
     */
    private static final int DOWN = MotionEvent.ACTION_DOWN, MOVE = MotionEvent.ACTION_MOVE, UP = MotionEvent.ACTION_UP;
    private final Application app = RuntimeEnvironment.getApplication();
    private DesktopActivity mDesktop;
    /**
     * Down time of the touch gesture under way; touch sets it on each DOWN and reuses it for later
     * events so that they read as one gesture.
     */
    private long mDownTime;

    /**
     * takeEvents empties the log as it returns it, so each call yields only what arrived since the
     * previous call.
     */
    private static List<String> events() {
        return Engine.get().takeEvents();
    }

    /** Connects to a streamer of the stand-in and opens the session screen on its surface. */
    private void open(String address, String password, boolean hints) throws Exception {
        // Stored before the activity is built, so the welcome hints show, or stay hidden, on this
        // opening.
        Common.getDefaultPrefs(app).edit().putBoolean("HINTCHECK", hints).commit();
        mDesktop = Robolectric.buildActivity(DesktopActivity.class, desktopIntent("desk", address, password)).setup().get();
        // The screen shows its first frame.
        mDesktop.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)));
        // Lets the connection and the first frame settle; the events call after it then throws
        // away whatever this opening logged, so each test starts with an empty log.
        idle(100);
        events();
    }

    private TopRelativeLayout main() {
        return (TopRelativeLayout) ((ViewGroup) mDesktop.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void openOffice() throws Exception {
        open("10.0.0.21", "secret", false);
    }

    /** Fingers on the session screen after the change, as a touchscreen reports them. */
    private void touch(int action, float... xy) {
        // Only a DOWN starts a new gesture time; MOVE, UP and the pointer actions carry the time
        // of the last DOWN.
        mDownTime = action == DOWN ? SystemClock.uptimeMillis() : mDownTime;
        mDesktop.getWindow().getDecorView().dispatchTouchEvent(fingers(mDownTime, action, xy));
        idle(16);
    }

    /** The action of the pointer at this index going down or up. */
    private static int pointer(int action, int index) {
        // Puts the pointer index into the action's index bits: for index 1, ACTION_POINTER_DOWN
        // becomes ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT.
        return action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }

    /** The view with this id in whichever window holds it. */
    private static View find(int id) {
        // Walks every root view the window manager holds, so views in dialogs and popups are found
        // as well as those in the activity's own window; the first match wins, and null means that
        // no window has the id.
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View v = wm.getRootView(name).findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static boolean shown(int id) {
        // False both when no window holds the view and when the view or one of its ancestors is
        // not visible.
        return find(id) != null && find(id).isShown();
    }

    /** A finger on the middle of the view with this id. */
    private static void tap(int id) {
        tap(find(id));
    }

    private static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The centre of the view in window coordinates, which is what a dispatch at the root view
        // expects.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, DOWN, x, y, 0));
        // The 50 ms hold stays short of a long press; the 300 ms after the up lets any double-tap
        // wait run out before the next step.
        idle(50);
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), UP, x, y, 0));
        idle(300);
    }

    // ---- gestures and zoom ------------------------------------------------------------------

    @Test
    public void tapClicksLeftAndLongPressClicksRight() throws Exception {
        openOffice();
        // A quick tap; the 400 ms wait after it keeps it apart from the next press, so the two are
        // not read as a double tap.
        touch(DOWN, 100, 200);
        touch(UP, 100, 200);
        idle(400);
        touch(DOWN, 500, 400);
        // Held for 800 ms without moving, the second press becomes a right click at the same
        // point.
        idle(800);
        touch(UP, 500, 400);
        assertEquals(Arrays.asList("mouse left down 100,200", "mouse left up 100,200", "mouse right down 500,400",
                "mouse right up 500,400"), events());
    }

    @Test
    public void doubleTapClicksThriceOnAMacAtThePointOfItsDesktop() throws Exception {
        open("10.0.0.23", "apple", false);
        // 1440x900 fits the 1280x720 screen at 0.8, 64 from the left: the finger's 300,300 is 295,375 there.
        for (int i = 0; i < 2; i++) {
            // Two quick taps; the expected log holds three full left clicks, all at the desktop
            // point (300 − 64) / 0.8 = 295 and 300 / 0.8 = 375.
            touch(DOWN, 300, 300);
            touch(UP, 300, 300);
        }
        idle(400);
        assertEquals(Arrays.asList("mouse left down 295,375", "mouse left up 295,375", "mouse left down 295,375",
                "mouse left up 295,375", "mouse left down 295,375", "mouse left up 295,375"), events());
    }

    @Test
    public void dragPressesMovesAndReleases() throws Exception {
        openOffice();
        // The move to 150,150 is not logged: the expected list holds one move, to 200,210, between
        // the press at the start point and the release where the finger lifts.
        touch(DOWN, 100, 100);
        touch(MOVE, 150, 150);
        touch(MOVE, 200, 210);
        touch(UP, 200, 210);
        idle(400);
        assertEquals(Arrays.asList("mouse left down 100,100", "mouse move 200,210", "mouse left up 200,210"), events());
    }

    @Test
    public void twoFingersTurnTheWheel() throws Exception {
        openOffice();
        // The first gesture moves both fingers up by 50 and then by 20, giving vertical wheel
        // steps of 50 and 20; the second moves them right by 40, which gives a horizontal step of
        // −40, so a move to the right reads as a negative turn.
        touch(DOWN, 400, 300);
        touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 400, 300, 600, 300);
        touch(MOVE, 400, 250, 600, 250);
        touch(MOVE, 400, 230, 600, 230);
        touch(pointer(MotionEvent.ACTION_POINTER_UP, 1), 400, 230, 600, 230);
        touch(UP, 400, 230);
        touch(DOWN, 400, 300);
        touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 400, 300, 600, 300);
        touch(MOVE, 440, 300, 640, 300);
        touch(pointer(MotionEvent.ACTION_POINTER_UP, 1), 440, 300, 640, 300);
        touch(UP, 440, 300);
        assertEquals(Arrays.asList("mouse wheel v=50 h=0", "mouse wheel v=20 h=0", "mouse wheel v=0 h=-40"), events());
    }

    @Test
    public void pinchZoomsTheViewAndWhereTheFingersClick() throws Exception {
        openOffice();
        // The fingers start 200 apart and spread to 300 and then 400; the zoom is measured from
        // the spread of 300, so 400 / 300 = 4/3 and 1 + 1.5 × 0.415 ≈ 1.62.
        touch(DOWN, 540, 360);
        touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 540, 360, 740, 360);
        touch(MOVE, 490, 360, 790, 360);
        touch(MOVE, 440, 360, 840, 360);
        touch(pointer(MotionEvent.ACTION_POINTER_UP, 1), 440, 360, 840, 360);
        touch(UP, 440, 360);
        // The spread grew by a third from where the zoom started: zoom 1 + 1.5 * log2(4/3), about
        // the middle of the fingers.
        assertEquals(Arrays.asList("zoom 1.62 offset -398,-224"), events());
        // A tap at that fixed point maps back to the same desktop point, (640 + 398) / 1.6225 ≈
        // 640, so the click lands at 640,360.
        touch(DOWN, 640, 360);
        touch(UP, 640, 360);
        idle(400);
        assertEquals(Arrays.asList("mouse left down 640,360", "mouse left up 640,360"), events());
    }

    @Test
    public void pinchAtThePicturesCornerStillZooms() throws Exception {
        open("10.0.0.23", "apple", false);
        // The picture's top left corner (64,0) stays in place, so the offset does not move.
        touch(DOWN, 44, 0);
        // The spread goes 40, 80, 120; measured from 80, the factor is 1.5, and from the fitted
        // zoom of 0.8 that gives 0.8 + 1.5 × log2(1.5) ≈ 0.8 + 0.877 ≈ 1.68.
        touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 44, 0, 84, 0);
        touch(MOVE, 24, 0, 104, 0);
        touch(MOVE, 4, 0, 124, 0);
        touch(pointer(MotionEvent.ACTION_POINTER_UP, 1), 4, 0, 124, 0);
        touch(UP, 4, 0);
        assertEquals(Arrays.asList("zoom 1.68 offset 64,0"), events());
    }

    @Test
    public void threeFingersPanTheViewAndTapTogglesTheBar() throws Exception {
        open("10.0.0.23", "apple", false);
        // Three fingers move left by 30 and then by 20, and the picture's left offset follows them
        // from 64 to 34 to 14; each move logs one line with the zoom unchanged.
        touch(DOWN, 400, 300);
        touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 400, 300, 500, 300);
        touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 2), 400, 300, 500, 300, 600, 300);
        touch(MOVE, 370, 300, 470, 300, 570, 300);
        touch(MOVE, 350, 300, 450, 300, 550, 300);
        touch(pointer(MotionEvent.ACTION_POINTER_UP, 2), 350, 300, 450, 300, 550, 300);
        touch(pointer(MotionEvent.ACTION_POINTER_UP, 1), 350, 300, 450, 300);
        touch(UP, 350, 300);
        // The picture is 128 narrower than the screen, so it may stand 0 to 128 from the left: it
        // follows the fingers.
        assertEquals(Arrays.asList("zoom 0.80 offset 34,0", "zoom 0.80 offset 14,0"), events());
        // The pan does not bring up the bar.
        assertFalse(shown(R.id.controlpanel_hints));
        // Three fingers going down and up again without moving count as a tap: the bar appears,
        // and nothing reaches the Engine.
        touch(DOWN, 400, 300);
        touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 400, 300, 500, 300);
        touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 2), 400, 300, 500, 300, 600, 300);
        touch(pointer(MotionEvent.ACTION_POINTER_UP, 2), 400, 300, 500, 300, 600, 300);
        touch(pointer(MotionEvent.ACTION_POINTER_UP, 1), 400, 300, 500, 300);
        touch(UP, 400, 300);
        assertTrue(shown(R.id.controlpanel_hints));
        assertTrue(events().isEmpty());
    }

    // ---- control bar, hints and icon --------------------------------------------------------

    /** The first view of this class under the group. */
    private static View first(View v, Class<?> cls) {
        // Depth first, in child order, with the view itself checked before its children; null when
        // nothing under it matches.
        if (cls.isInstance(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = first(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View icon() {
        return first(main(), ControlPanelIcon.class);
    }

    @Test
    public void barButtonsSwitchTheScreenHideTheWheelAndTurnToTheGamepad() throws Exception {
        openOffice();
        // The scroll wheel is visible when the session opens, so its hiding later is the scroll
        // button's doing.
        View wheel = first(main(), WheelView.class);
        assertTrue(wheel.isShown());
        // Each bar button is reached by tapping the icon first, since a button tap closes the bar
        // again, as the checks after the switch and close buttons show.
        tap(icon());
        tap(R.id.controlpanel_switch);
        // The switch button sends a single option command to the Engine.
        assertEquals(Arrays.asList("option 2=2 (switch screen)"), events());
        assertFalse(shown(R.id.controlpanel_switch));
        tap(icon());
        tap(R.id.controlpanel_scroll);
        // The scroll button hides the wheel and stores that choice as false under
        // SP_KEY_SHOW_SCROLLBAR.
        assertFalse(wheel.isShown());
        assertFalse(Common.getDefaultPrefs(app).getBoolean("SP_KEY_SHOW_SCROLLBAR", true));
        tap(icon());
        tap(R.id.controlpanel_close);
        assertFalse(shown(R.id.controlpanel_close));
        // A profile used before: the gamepad opens on it.
        Common.getDefaultPrefs(app).edit().putString("GAMEPAD_CURRENT_PROFILE", "GENERIC").commit();
        tap(icon());
        tap(R.id.controlpanel_game);
        // With a stored profile, the gamepad button shows the gamepad container, hides the bar
        // icon and stores 2 under SP_KEY_TOUCH_MODE.
        assertTrue(shown(R.id.gamepad_widget_container));
        assertFalse(icon().isShown());
        assertEquals(2, Common.getDefaultPrefs(app).getInt("SP_KEY_TOUCH_MODE", 0));
    }

    /** A finger across the middle of the view, quickly, by dx. */
    private static void swipe(View v, float dx) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Three events, down, move and up, at 0, half and all of dx, with 20 ms between them; the
        // 500 ms at the end lets the page change finish before the caller checks.
        for (int i = 0; i <= 2; i++) {
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), i == 0 ? DOWN : i == 1 ? MOVE : UP,
                    x + dx * i / 2, y, 0));
            idle(20);
        }
        idle(500);
    }

    private static String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    @Test
    public void hintsPopUpWhileAskedAndPageByArrowsAndSwipes() throws Exception {
        // Opened with hints on, the welcome dialog shows at once on its toggle page.
        open("10.0.0.21", "secret", true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        String toggle = app.getString(R.string.session_welcome_toggle_title);
        assertEquals(toggle, text(R.id.session_welcome_title));
        // Next, a leftward swipe on the flipper and Previous each move one page; the flipper holds
        // three pages.
        tap(R.id.session_welcome_next);
        assertEquals(app.getString(R.string.session_welcome_gesture_title), text(R.id.session_welcome_title));
        swipe(find(R.id.session_welcome_flipper), -300);
        assertEquals(app.getString(R.string.session_welcome_controlbar_title), text(R.id.session_welcome_title));
        assertEquals(3, ((ViewFlipper) find(R.id.session_welcome_flipper)).getChildCount());
        tap(R.id.session_welcome_previous);
        assertEquals(app.getString(R.string.session_welcome_gesture_title), text(R.id.session_welcome_title));
        // Ticking the checkbox before closing stores false under HINTCHECK, the flag that open
        // sets.
        tap(R.id.session_welcome_checkbox);
        tap(R.id.session_welcome_button);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(Common.getDefaultPrefs(app).getBoolean("HINTCHECK", true));
        // The bar's hints button opens them again at the first page, without the checkbox.
        tap(icon());
        tap(R.id.controlpanel_hints);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(toggle, text(R.id.session_welcome_title));
        assertFalse(shown(R.id.session_welcome_checkbox));
    }

    /** As the system does with a drag under way: the window hears of it at this point. */
    private void drag(int action, float x, float y) {
        // Goes through the view root's dispatchDragEvent, as the system would, so that the views
        // get the drag as they do during a real one.
        mDesktop.getWindow().getDecorView().getViewRootImpl().dispatchDragEvent(
                DragEvent.obtain(action, x, y, 0, 0, 0, null, null, null, null, null, false));
        idle(16);
    }

    @Test
    public void iconOpensTheBarMovesByDragAndDoubleTapTogglesTheHotkeys() throws Exception {
        openOffice();
        // A long press on the icon at the bottom right, before the drag begins.
        touch(DOWN, 1250, 690);
        idle(800);
        // The system's part of the drag (Robolectric's windows cannot start one): it carries the icon.
        ReflectionHelpers.setField(mDesktop.getWindow().getDecorView().getViewRootImpl(), "mLocalDragState", icon());
        // The drag starts at the press point and ends with a drop at 640,700.
        drag(DragEvent.ACTION_DRAG_STARTED, 1250, 690);
        drag(DragEvent.ACTION_DRAG_LOCATION, 900, 705);
        drag(DragEvent.ACTION_DRAG_LOCATION, 640, 700);
        drag(DragEvent.ACTION_DROP, 640, 700);
        drag(DragEvent.ACTION_DRAG_ENDED, 640, 700);
        // Held 2 px off its middle, it lies on the bottom strip there; the place is kept in fractions.
        assertEquals(642 - 28, icon().getLeft());
        // The icon's middle ends at 642 and its left edge at 642 − 28; the stored fractions are
        // 642 / 1280 ≈ 0.502 across and 700 / 720 ≈ 0.972 down.
        assertEquals(642 / 1280f, Common.getDefaultPrefs(app).getFloat("CONTROL_PANEL_ICON_POSITION_HORIZONTAL", 1), 1e-4);
        assertEquals(700 / 720f, Common.getDefaultPrefs(app).getFloat("CONTROL_PANEL_ICON_POSITION_VERTICAL", 1), 1e-4);
        // Two quick taps on the icon's new place make a double tap, which shows the hotkeys and
        // the soft keyboard; a later single tap opens the bar instead, and nothing at all is sent
        // to the Engine.
        for (int i = 0; i < 2; i++) {
            touch(DOWN, 642, 700);
            touch(UP, 642, 700);
            idle(60);
        }
        idle(400);
        assertTrue(shown(R.id.key_shift));
        assertTrue(shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        tap(icon());
        assertTrue(shown(R.id.controlpanel_hints));
        assertTrue(events().isEmpty());
    }

    // ---- hotkeys and keyboards ---------------------------------------------------------------

    /** The bar's keyboard button: the soft keyboard and the hotkeys show. */
    private void showHotkeys() {
        tap(icon());
        tap(R.id.controlpanel_keyboard);
        assertTrue(shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }

    @Test
    public void windowsHotkeysLatchModifiersSendTheirCodesAndSwitchBars() throws Exception {
        openOffice();
        showHotkeys();
        // Ctrl and Shift latch: each tap sends a key down and leaves the button pressed instead of
        // sending an up.
        tap(R.id.key_ctrl);
        tap(R.id.key_shift);
        assertTrue(find(R.id.key_ctrl).isPressed());
        // Esc is sent with both modifiers held; a second tap on Shift releases it.
        tap(R.id.key_esc);
        tap(R.id.key_shift);
        // The more, function and direction buttons open sub-bars, and their back buttons close
        // them; Ctrl+C, F5 and Left are sent in between while Ctrl stays latched.
        tap(R.id.key_common_more);
        tap(R.id.key_ctrl_c);
        tap(R.id.key_function);
        tap(R.id.key_f5);
        tap(R.id.key_function_back);
        tap(R.id.key_direction);
        tap(R.id.key_left);
        tap(R.id.key_direction_back);
        tap(R.id.key_combo_back);
        // In the expected order Ctrl is released only after the up of Tab, and the Ctrl button is
        // then no longer pressed.
        tap(R.id.key_tab);
        assertEquals(Arrays.asList("key down CTRL_LEFT", "key down SHIFT_LEFT", "key down ESCAPE", "key up ESCAPE",
                "key up SHIFT_LEFT", "key down CTRL_LEFT", "key down C", "key up CTRL_LEFT", "key up C", "key down F5",
                "key up F5", "key down DPAD_LEFT", "key up DPAD_LEFT", "key down TAB", "key up TAB", "key up CTRL_LEFT"),
                events());
        assertFalse(find(R.id.key_ctrl).isPressed());
    }

    @Test
    public void ctrlAltDelAndLockSendTheirCommands() throws Exception {
        openOffice();
        showHotkeys();
        // The combo bar's Ctrl+Alt+Del and lock buttons each send one special command instead of
        // key events.
        tap(R.id.key_common_more);
        tap(R.id.key_ctrl_alt_del);
        tap(R.id.key_cmd_l);
        tap(R.id.key_combo_back);
        // With Ctrl and Alt latched, Del sends the Del key, then the special Ctrl+Alt+Del command,
        // and only then releases both modifiers.
        tap(R.id.key_ctrl);
        tap(R.id.key_alt_or_opt);
        tap(R.id.key_del);
        assertEquals(Arrays.asList("special ctrl-alt-del", "special lock", "key down CTRL_LEFT", "key down ALT_LEFT",
                "key down FORWARD_DEL", "key up FORWARD_DEL", "special ctrl-alt-del", "key up CTRL_LEFT",
                "key up ALT_LEFT"), events());
    }

    @Test
    public void withAltLatchedTabKeepsItUntilTheKeyboardKeyClosesTheHotkeys() throws Exception {
        openOffice();
        showHotkeys();
        // Alt stays latched across two Tabs; the keyboard button then releases it and hides both
        // the hotkeys and the soft keyboard.
        tap(R.id.key_alt_or_opt);
        tap(R.id.key_tab);
        tap(R.id.key_tab);
        tap(R.id.key_keyboard);
        assertEquals(Arrays.asList("key down ALT_LEFT", "key down TAB", "key up TAB", "key down TAB", "key up TAB",
                "key up ALT_LEFT"), events());
        assertFalse(shown(R.id.key_keyboard));
        assertFalse(shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }

    @Test
    public void aMacGetsTheMacHotkeys() throws Exception {
        open("10.0.0.23", "apple", false);
        showHotkeys();
        tap(R.id.key_common_more);
        // On this desktop the copy button sends Meta with C, and the force-quit button holds Alt
        // and Meta around Escape, with the ups in the order logged.
        tap(R.id.key_cmd_c);
        tap(R.id.key_opt_cmd_esc);
        assertEquals(Arrays.asList("key down META_LEFT", "key down C", "key up META_LEFT", "key up C", "key down ALT_LEFT",
                "key down META_LEFT", "key down ESCAPE", "key up ALT_LEFT", "key up META_LEFT", "key up ESCAPE"), events());
    }

    @Test
    public void softKeyboardSendsCharactersKeysAndShortcuts() throws Exception {
        openOffice();
        showHotkeys();
        // As an input method does, through the input connection of the view in focus.
        InputConnection ic = main().findFocus().onCreateInputConnection(new EditorInfo());
        // The connection comes from whichever view has focus under the main layout once the
        // hotkeys are open; committed text is sent as one char event per character, é included.
        ic.commitText("Hé", 1);
        long t = SystemClock.uptimeMillis();
        ic.sendKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0));
        ic.sendKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0));
        // Deleting one character before the cursor is sent as a DEL key down and up.
        ic.deleteSurroundingText(1, 0);
        // With Ctrl latched, committed text is sent as key events wrapped in Ctrl instead of a
        // char event, and Ctrl is released afterwards.
        tap(R.id.key_ctrl);
        ic.commitText("V", 1);
        assertEquals(Arrays.asList("char 'H'", "char 'é'", "key down ENTER", "key up ENTER", "key down DEL", "key up DEL",
                "key down CTRL_LEFT", "key down V", "key up V", "key up CTRL_LEFT"), events());
    }

    private void key(int code, int deviceId) {
        long t = SystemClock.uptimeMillis();
        // Down and up share one event time and carry the given device id, which the back-key tests
        // use to set device 1 apart from the virtual keyboard.
        for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
            mDesktop.getWindow().getDecorView().dispatchKeyEvent(
                    new KeyEvent(t, t, action, code, 0, 0, deviceId, 0, 0, InputDevice.SOURCE_KEYBOARD));
        }
        idle(16);
    }

    @Test
    public void keyboardKeysGoDownAndUpAndItsBackIsEscape() throws Exception {
        openOffice();
        // From device 1, Back is sent as Escape instead of closing anything, and Volume Up sends
        // nothing; no dialog opens.
        key(KeyEvent.KEYCODE_A, 1);
        key(KeyEvent.KEYCODE_BACK, 1);
        key(KeyEvent.KEYCODE_VOLUME_UP, 1);
        assertEquals(Arrays.asList("key down A", "key up A", "key down ESCAPE", "key up ESCAPE"), events());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backClosesTheHotkeysThenTheBarThenAsksToQuit() throws Exception {
        openOffice();
        showHotkeys();
        // From the virtual keyboard, each Back closes one layer: first the hotkeys, then the bar,
        // and only the third asks to quit; none of them reaches the Engine.
        key(KeyEvent.KEYCODE_BACK, KeyCharacterMap.VIRTUAL_KEYBOARD);
        assertFalse(shown(R.id.key_shift));
        tap(icon());
        key(KeyEvent.KEYCODE_BACK, KeyCharacterMap.VIRTUAL_KEYBOARD);
        assertFalse(shown(R.id.controlpanel_hints));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        key(KeyEvent.KEYCODE_BACK, KeyCharacterMap.VIRTUAL_KEYBOARD);
        assertEquals(app.getString(R.string.session_quit_message), text(android.R.id.message));
        assertTrue(events().isEmpty());
    }

    // ---- mouse, trackball, wheel and auto-pan -------------------------------------------------

    @Test
    public void mouseButtonsDragHoverAndWheel() throws Exception {
        openOffice();
        View window = mDesktop.getWindow().getDecorView();
        // A hover move sends a move; primary and secondary presses map to left and right clicks,
        // and a move with the primary button held is sent as a move between press and release.
        mouse(window, MotionEvent.ACTION_HOVER_MOVE, 0, 300, 300, 0, 0);
        mouse(window, DOWN, MotionEvent.BUTTON_PRIMARY, 300, 300, 0, 0);
        mouse(window, MOVE, MotionEvent.BUTTON_PRIMARY, 350, 320, 0, 0);
        mouse(window, UP, 0, 350, 320, 0, 0);
        mouse(window, DOWN, MotionEvent.BUTTON_SECONDARY, 400, 400, 0, 0);
        mouse(window, UP, 0, 400, 400, 0, 0);
        // A single scroll event gives a wheel turn of −20 on each axis.
        mouse(window, MotionEvent.ACTION_SCROLL, 0, 400, 400, 1, 1);
        assertEquals(Arrays.asList("mouse move 300,300", "mouse left down 300,300", "mouse move 350,320",
                "mouse left up 350,320", "mouse right down 400,400", "mouse right up 400,400", "mouse wheel v=-20 h=-20"),
                events());
    }

    @Test
    public void trackballMovesThePointerAndClicksThere() throws Exception {
        openOffice();
        long t = SystemClock.uptimeMillis();
        // The trackball's 0.5,−0.25 becomes a move of 10,−5, 20 px per unit; its down and up click
        // at the pointer where that move left it.
        for (int action : new int[] { MOVE, DOWN, UP }) {
            MotionEvent e = MotionEvent.obtain(t, t, action, 0.5f, -0.25f, 0);
            e.setSource(InputDevice.SOURCE_TRACKBALL);
            mDesktop.getWindow().getDecorView().dispatchTrackballEvent(e);
        }
        assertEquals(Arrays.asList("mouse move by 10,-5 to 650,315", "mouse left down at pointer 650,315",
                "mouse left up at pointer 650,315"), events());
    }

    @Test
    public void turningTheWheelScrolls() throws Exception {
        openOffice();
        View wheel = first(main(), WheelView.class);
        int[] at = new int[2];
        wheel.getLocationInWindow(at);
        float x = at[0] + wheel.getWidth() / 2f, y = at[1] + wheel.getHeight() / 2f;
        // A drawing of the wheel at rest, compared with one made after the scroll.
        Bitmap atRest = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
        wheel.draw(new Canvas(atRest));
        // Moves of 20 and then 25 up the wheel give steps of −20 and −25; the repeated move to the
        // same point after the rest sends nothing.
        touch(DOWN, x, y);
        touch(MOVE, x, y - 20);
        touch(MOVE, x, y - 45);
        // The finger rests before it lifts: the wheel does not spin on.
        idle(300);
        touch(MOVE, x, y - 45);
        touch(UP, x, y - 45);
        assertEquals(Arrays.asList("mouse wheel v=-20 h=0", "mouse wheel v=-25 h=0"), events());
        // The scroll has ended: the wheel is back at rest.
        Bitmap after = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
        wheel.draw(new Canvas(after));
        assertTrue(atRest.sameAs(after));
    }

    /** As a soft keyboard of this height does: the windows that resize for it shrink, or grow back. */
    private static void softKeyboardTakes(int height) {
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            // Only windows whose soft input mode is adjust-resize are measured and laid out 1280
            // wide and 720 minus the keyboard height tall; passing 0 restores the full 720.
            if ((((WindowManager.LayoutParams) root.getLayoutParams()).softInputMode
                    & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
                int h = 720 - height;
                root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 1280, h);
            }
        }
        idle(16);
    }

    @Test
    public void theSoftKeyboardPansThePictureUpOverTheLastTouchAndBack() throws Exception {
        openOffice();
        // The last touch is at y 600, below the 420 left above a 300 tall keyboard; the picture
        // pans up by 300 and goes back to 0 when the keyboard closes.
        touch(DOWN, 640, 600);
        touch(UP, 640, 600);
        idle(400);
        showHotkeys();
        softKeyboardTakes(300);
        tap(R.id.key_keyboard);
        softKeyboardTakes(0);
        assertEquals(Arrays.asList("mouse left down 640,600", "mouse left up 640,600", "zoom 1.00 offset 0,-300",
                "zoom 1.00 offset 0,0"), events());
    }

    @Test
    public void zoomStaysBetweenFitAndTenAndTheViewOnThePicture() {
        ZoomControl zoom = new ZoomControl();
        // 1440×900 fits 1280×720 at min(1280/1440, 720/900) = 0.8, which makes it 1152 wide and
        // centred at (1280 − 1152) / 2 = 64 from the left.
        zoom.setVideoSize(1440, 900);
        zoom.setSurfaceSize(1280, 720);
        ZoomState state = zoom.getZoomState();
        assertEquals(0.8f, state.getZoom(), 1e-6);
        assertEquals(64, state.getOffsetLeft());
        // Asking for 0.1 leaves the zoom at the fit of 0.8; asking for 50 stops it at 10.
        zoom.zoom(0.1f, 640, 360);
        assertEquals(0.8f, state.getZoom(), 1e-6);
        zoom.zoom(50, 640, 360);
        assertEquals(10f, state.getZoom(), 1e-6);
        // At zoom 10 the picture is 14400×9000, so however far it is panned, the left offset stays
        // between 1280 − 14400 and 0 and the top offset between 720 − 9000 and 0.
        zoom.pan(-100000, -100000);
        assertEquals(0, state.getOffsetLeft());
        assertEquals(0, state.getOffsetTop());
        zoom.pan(100000, 100000);
        assertEquals(1280 - 14400, state.getOffsetLeft());
        assertEquals(720 - 9000, state.getOffsetTop());
    }
}
