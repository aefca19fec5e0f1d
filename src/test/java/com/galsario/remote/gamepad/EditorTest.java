/*
 * Drives the gamepad profile editor end to end under Robolectric: each test builds the session
 * screen from TestSupport.desktopIntent, switches it to gamepad mode, opens the editor from the
 * profile bar, then works the editor overlay, its dialogs and drag events, and checks widget
 * infos, layout params, preferences and the XML profile files in the app's "profiles" directory.
 * The helpers read state back out of the live view tree rather than keeping references: the
 * overlay is found as the last child of the gamepad container's parent, and the dialog under test
 * is whichever one the shadow reports as latest, so each lookup must follow the action that
 * creates it. Main-looper time is advanced with idle after every step, so posted work and delayed
 * callbacks have run before anything is asserted.
 */
package com.galsario.remote.gamepad;

import static com.galsario.remote.TestSupport.idle;
import static com.galsario.remote.TestSupport.desktopIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galsario.remote.gamepad.bar.GamepadMenuBar;
import com.galsario.remote.gamepad.bar.HorizontalListView;
import com.galsario.remote.gamepad.bar.SimpleXMLMapperImpl;
import com.galsario.remote.gamepad.dialog.GamepadEditorHelpDialog;
import com.galsario.remote.gamepad.dialog.GamepadGestureMapDialog;
import com.galsario.remote.gamepad.dialog.GamepadWidgetAddDialog;
import com.galsario.remote.gamepad.dialog.GamepadWidgetEditDialog;
import com.galsario.remote.gamepad.dialog.GamepadWidgetJoystickEditDialog;
import com.galsario.remote.gamepad.editor.EditorBackgroundView;
import com.galsario.remote.gamepad.editor.EditorButtonAdd;
import com.galsario.remote.gamepad.editor.EditorWidget;
import com.galsario.remote.gamepad.editor.JoystickInfoEditor;
import com.galsario.remote.gamepad.profile.dao.ActionInfo;
import com.galsario.remote.gamepad.profile.dao.ButtonInfo;
import com.galsario.remote.gamepad.profile.dao.DefaultGestureInfo;
import com.galsario.remote.gamepad.profile.dao.DeviceInfo;
import com.galsario.remote.gamepad.profile.dao.EventCode;
import com.galsario.remote.gamepad.profile.dao.JoystickInfo;
import com.galsario.remote.gamepad.profile.dao.LayoutGravity;
import com.galsario.remote.gamepad.profile.dao.ProfileInfo;
import com.galsario.remote.gamepad.profile.dao.WidgetInfo;
import com.galsario.remote.pad.thd.R;
import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.stub.Engine;
import com.galsario.remote.utils.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The gamepad profile editor (gamepad/editor, gamepad/dialog) as the session screen's profile bar
 * opens it over gamepad mode, driven through its own views and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * A built-in profile stored under the current-profile preference; starting from it, the
     * profile bar shows "add" rather than "edit", so the editor opens on a copy that Ok turns into
     * a new user profile.
     */
    private static final String GENERIC = "profiles/generic.xml";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can recreate the activity; desktop must then be reread from it, because the
     * old instance is gone.
     */
    private ActivityController<DesktopActivity> controller;
    private DesktopActivity desktop;

    // ---- the screen ----------------------------------------------------------------------------

    /** The session screen in gamepad mode on the given profile; the help pops up only if asked. */
    private void gamepad(String profile, boolean help) throws Exception {
        // Committed before the activity is built, so the screen sees the profile and the help flag
        // during setup; with help false no help dialog becomes the latest dialog and gets in the
        // way of dialog().
        Common.getDefaultPrefs(app).edit().putString(GamepadMenuBar.PREFS_CURRENT_PROFILE, profile)
                .putBoolean("GAMEPAD_AUTO_POPUP_HELP", help).commit();
        Intent intent = desktopIntent("Office PC", "10.0.0.21", "secret");
        controller = Robolectric.buildActivity(DesktopActivity.class, intent).setup();
        desktop = controller.get();
        // The control panel's game button is what switches the screen into gamepad mode and shows
        // the profile bar.
        click(desktop.findViewById(R.id.controlpanel_game));
    }

    /** The editor opened on the current profile (add on a built-in, edit on a user profile). */
    private void editor(String profile) throws Exception {
        gamepad(profile, false);
        View add = desktop.findViewById(R.id.game_profile_add);
        // Whichever of the two buttons is visible decides the path, so a caller need not know
        // whether the profile is built-in (add) or user-made (edit).
        click(add.getVisibility() == View.VISIBLE ? add : desktop.findViewById(R.id.game_profile_edit));
    }

    private static void click(View v) {
        v.performClick();
        // 50 ms of looper time lets handlers that the click posted, such as dialogs or layout
        // changes, run before the caller looks.
        idle(50);
    }

    private EditorBackgroundView overlay() {
        ViewGroup root = (ViewGroup) gamepadWidgets().getParent();
        // Relies on the editor overlay being the topmost child of the container's parent; a view
        // appended after it would make this cast fail.
        return (EditorBackgroundView) root.getChildAt(root.getChildCount() - 1);
    }

    private <T extends View> List<T> children(Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Only direct children of the overlay are scanned, in their child order, so index 0 is the
        // overlay's first widget, which on the generic profile hosts the joystick.
        for (int i = 0; i < overlay().getChildCount(); i++) {
            if (type.isInstance(overlay().getChildAt(i))) {
                found.add(type.cast(overlay().getChildAt(i)));
            }
        }
        return found;
    }

    private List<EditorWidget> widgets() {
        return children(EditorWidget.class);
    }

    private EditorWidget last() {
        // Tests rely on a newly added widget being appended as the overlay's last EditorWidget
        // child.
        return widgets().get(widgets().size() - 1);
    }

    private ViewGroup gamepadWidgets() {
        // The playing widget container; while the editor is open it is hidden, and it holds one
        // child more than the editor has widgets, which is why tests compare against its count
        // minus one.
        return desktop.findViewById(R.id.gamepad_widget_container);
    }

    private static Dialog dialog() {
        // Only the most recently shown dialog is returned, so this must be read right after the
        // action that opens the dialog in question.
        return ShadowDialog.getLatestDialog();
    }

    private static void done(Dialog dialog) {
        // Works only for AlertDialog-based dialogs; the positive button is the Done, Ok or confirm
        // action in each dialog used here.
        click(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A one-pointer event at view-local coordinates with equal down and event times; the 16 ms
        // idle afterwards stands for one frame.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        idle(16);
    }

    private static void longPress(View v) {
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
        // 800 ms between down and up is longer than the platform's default long-press timeout, so
        // the view's long-press handling fires before the up arrives.
        idle(800);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    /** A drag of the widget by its middle to the point, the system's part played as on a device. */
    private void drag(EditorWidget widget, float x, float y) {
        // Pressing the widget in its middle and then moving 40 px is what starts the widget's own
        // drag; the system side of the drag is played by hand below.
        touch(widget, MotionEvent.ACTION_DOWN, widget.getWidth() / 2f, widget.getHeight() / 2f);
        touch(widget, MotionEvent.ACTION_MOVE, widget.getWidth() / 2f + 40, widget.getHeight() / 2f);
        View window = desktop.getWindow().getDecorView();
        // The four drag events go to the window's decor view in device order, each carrying the
        // widget as local state and the same window point, so the drop lands where the caller
        // asked.
        for (int action : new int[] { DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION,
                DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED }) {
            window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y)
                    .setLocalState(widget).build());
            // The trash check is made only mid-drag, when the location event has told the "+"
            // button that a widget is over the window.
            if (action == DragEvent.ACTION_DRAG_LOCATION) {
                // "+" shows the trash while a widget is dragged
                Drawable trash = children(EditorButtonAdd.class).get(0).getDrawable().getCurrent();
                // Either image is accepted, because whether the normal or highlighted trash shows
                // depends on whether the point is over "+".
                assertTrue(shows(trash, R.drawable.gamepad_editor_ic_delete_d) || shows(trash, R.drawable.gamepad_editor_ic_delete_o));
            }
        }
        idle(50);
    }

    private static boolean shows(Drawable shown, int drawable) {
        BitmapDrawable picture = (BitmapDrawable) RuntimeEnvironment.getApplication().getDrawable(drawable);
        // Drawables are compared by their bitmaps' pixels, since getDrawable hands back a new
        // drawable each time and identity would never match.
        return ((BitmapDrawable) shown).getBitmap().sameAs(picture.getBitmap());
    }

    /** Picks the cell of the add dialog's tab, opening the dialog with "+". */
    private void add(int tab, int grid, int cell) {
        // "+" is the overlay's first EditorButtonAdd child; clicking it opens the add dialog,
        // which then becomes the latest dialog.
        click(children(EditorButtonAdd.class).get(0));
        GamepadWidgetAddDialog dialog = (GamepadWidgetAddDialog) dialog();
        ((TabHost) dialog.findViewById(R.id.editor_button_add_tabhost)).setCurrentTab(tab);
        idle(50);
        // The direction tab's joystick entry is a single view to click, while every other choice
        // is a cell of a grid.
        if (grid == R.id.editor_button_add_tab_direction_joystick) {
            click(dialog.findViewById(grid));
        } else {
            AdapterView<?> cells = dialog.findViewById(grid);
            // The cell is picked through the grid's item-click path with the child at that
            // position, so it has to be laid out for getChildAt to return it.
            cells.performItemClick(cells.getChildAt(cell), cell, cell);
            idle(50);
        }
        // A pick closes the add dialog by itself; no Done is needed.
        assertFalse(dialog.isShowing());
    }

    private static EventCode primary(WidgetInfo button) {
        ActionInfo.Event[] events = ((ButtonInfo) button).getActionList().get(0).getEvents();
        // The last event of the first action is the button's main key: with a modifier, as in the
        // editing test, the events are KEYCODE_CTRL_LEFT then KEYCODE_SPACE, and this returns
        // KEYCODE_SPACE.
        return events[events.length - 1].eCode;
    }

    private List<String> stripTitles() {
        ViewGroup strip = desktop.findViewById(R.id.profile_list_view);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Titles come from the strip's laid-out children, so only profiles that currently have
            // a view are listed.
            titles.add(((TextView) strip.getChildAt(i).findViewById(R.id.profile_display_name)).getText().toString());
        }
        return titles;
    }

    private String selectedTitle() {
        HorizontalListView strip = desktop.findViewById(R.id.profile_list_view);
        // The selected adapter position is used as an index into the child titles, which holds
        // only while the strip's first child is position 0.
        return stripTitles().get(strip.getSelectedItemPosition());
    }

    private File[] userFiles() {
        // User profiles are stored in the app's private "profiles" directory (mode 0 is
        // MODE_PRIVATE).
        return app.getDir("profiles", 0).listFiles();
    }

    private static ProfileInfo read(File file) throws Exception {
        return new SimpleXMLMapperImpl().unmarshal(new FileInputStream(file));
    }

    /** A user profile file, with no widgets. */
    private void userProfile(String file, String title) throws Exception {
        FileWriter out = new FileWriter(new File(app.getDir("profiles", 0), file));
        // The smallest profile the mapper reads: a root element with a name and the given title
        // and no widget elements.
        out.write("<STProfile name=\"GENERIC\" title=\"" + title + "\"/>");
        out.close();
    }

    // ---- jobs ----------------------------------------------------------------------------------

    @Test
    public void addOnABuiltInOpensTheEditorWithItsBarAndAWidgetPerButtonAndJoystickOverAStoppedGamepad() throws Exception {
        // A built-in opens with an empty name, so saving without typing one falls back to a
        // generated ProfileN title.
        editor(GENERIC);
        assertTrue(overlay().isShown());
        assertEquals("", ((EditText) overlay().findViewById(R.id.editor_name)).getText().toString());
        for (int id : new int[] { R.id.editor_ok, R.id.editor_cancel, R.id.editor_delete, R.id.editor_help,
                R.id.gamepad_gesture_one_finger_tap }) {
            assertTrue(overlay().findViewById(id).isShown());
        }
        assertTrue(children(EditorButtonAdd.class).get(0).isShown());
        // Each playing widget gets an editor widget; the container's one extra child is left out
        // of the comparison.
        assertEquals(gamepadWidgets().getChildCount() - 1, widgets().size());
        assertTrue(widgets().get(0).getChildAt(0) instanceof JoystickView);
        assertFalse(gamepadWidgets().isShown());
        for (EditorWidget widget : widgets()) {
            // the hosted button or joystick fills its frame, whatever its margins
            assertEquals(0, widget.getChildAt(0).getLeft());
            assertEquals(widget.getWidth(), widget.getChildAt(0).getWidth());
        }
    }

    /**
     * The help pops up on "add" because the help flag is set to true for this session.
     */
    @Test
    public void helpPopsUpFirstPagesByArrowAndSwipeAndItsCheckboxDecidesTheNextTime() throws Exception {
        gamepad(GENERIC, true);
        click(desktop.findViewById(R.id.game_profile_add));
        GamepadEditorHelpDialog help = (GamepadEditorHelpDialog) dialog();
        assertTrue(help.isShowing());
        ViewFlipper pages = help.findViewById(R.id.gamepad_help_flipper);
        click(help.findViewById(R.id.gamepad_help_next));
        assertEquals(1, pages.getDisplayedChild());
        // The swipe is fed to the flipper's grandparent, the dialog body that watches for swipes.
        View body = (View) pages.getParent().getParent();
        long t = SystemClock.uptimeMillis();
        // Three events at x = 100, 250 and 400, 150 ms apart: down (0), move (2), up (1), a 300 px
        // rightward swipe that turns back from page 1 to page 0.
        for (int x = 100; x <= 400; x += 150) {
            body.dispatchTouchEvent(MotionEvent.obtain(t, t + x, x == 100 ? 0 : x == 400 ? 1 : 2, x, 50, 0));
        }
        assertEquals(0, pages.getDisplayedChild());
        // Ticking the box and then closing is what stores false for the help flag, so the help no
        // longer pops up by itself.
        click(help.findViewById(R.id.gamepad_help_checkbox));
        click(help.findViewById(R.id.gamepad_help_button));
        assertFalse(help.isShowing());
        assertFalse(Common.getDefaultPrefs(app).getBoolean("GAMEPAD_AUTO_POPUP_HELP", true));

        // Opened from the editor's help button the dialog hides the checkbox and labels its button
        // "Close".
        click(overlay().findViewById(R.id.editor_help));
        GamepadEditorHelpDialog again = (GamepadEditorHelpDialog) dialog();
        assertTrue(again.isShowing());
        assertFalse(again.findViewById(R.id.gamepad_help_checkbox).isShown());
        assertEquals("Close", ((TextView) again.findViewById(R.id.gamepad_help_button)).getText().toString());
    }

    @Test
    public void eachTabOfTheAddDialogAddsAButtonWithItsEventAndTheDirectionTabAJoystick() throws Exception {
        editor(GENERIC);
        // The arrays line up by tab: tab i's grid, the cell picked in it and the event that cell
        // should give, for example cell 22 of the A-Z tab giving KEYCODE_W.
        int[] grids = { R.id.editor_button_add_tab_mouse, R.id.editor_button_add_tab_a_z, R.id.editor_button_add_tab_0_9,
                R.id.editor_button_add_tab_f1_f12, R.id.editor_button_add_tab_direction_grid,
                R.id.editor_button_add_tab_others };
        int[] cells = { 3, 22, 7, 11, 2, 8 };
        EventCode[] codes = { EventCode.MOUSE_WHEEL, EventCode.KEYCODE_W, EventCode.KEYCODE_7, EventCode.KEYCODE_F12,
                EventCode.KEYCODE_LEFT, EventCode.KEYCODE_ENTER };
        for (int tab = 0; tab < grids.length; tab++) {
            add(tab, grids[tab], cells[tab]);
            WidgetInfo added = last().getWidgetInfo();
            assertEquals(codes[tab], primary(added));
            // Every button from the add dialog starts at the bottom centre with width 60, whatever
            // tab it came from.
            assertEquals(LayoutGravity.CENTER_BOTTOM, added.getGravity());
            assertEquals(60, added.getWidth());
        }
        // The last pick, cell 8 of the "others" tab, is Enter, whose button also gets its own
        // icon.
        assertEquals("std_gp_btn_enter", last().getWidgetInfo().getForegroundUp());
        // Tab 4 is the direction tab; its joystick entry gives a 160 wide joystick mapped as a
        // D-pad and hosting a JoystickView.
        add(4, R.id.editor_button_add_tab_direction_joystick, 0);
        JoystickInfo joystick = (JoystickInfo) last().getWidgetInfo();
        assertEquals(JoystickInfoEditor.PredefinedMapping.DPAD, ((JoystickInfoEditor) joystick).identifyMapping());
        assertEquals(160, joystick.getWidth());
        assertTrue(last().getChildAt(0) instanceof JoystickView);
    }

    /**
     * Dropping the space button (widget 1) near the top right pins it to those edges with margins
     * measured from its middle: if the overlay were 1280 wide and the widget 60, the right margin
     * would be 1280 - 1000 - 30 = 250 and the top margin 300 - 30 = 270.
     */
    @Test
    public void aDraggedWidgetKeepsTheEdgesItWasDroppedNearAndOneDroppedOnPlusIsDeleted() throws Exception {
        editor(GENERIC);
        int count = widgets().size();
        EditorWidget space = widgets().get(1);
        drag(space, 1000, 300);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) space.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        // The old bottom rule must be cleared, or the top and bottom rules together would stretch
        // the widget.
        assertEquals(0, lp.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        int half = space.getWidth() / 2;
        assertEquals(overlay().getWidth() - 1000 - half, lp.rightMargin);
        assertEquals(300 - half, lp.topMargin);
        assertEquals(LayoutGravity.RIGHT_TOP, space.getWidgetInfo().getGravity());
        assertEquals(View.VISIBLE, space.getVisibility());

        EditorButtonAdd plus = children(EditorButtonAdd.class).get(0);
        // Widget 0, the joystick, dropped on the middle of "+" is removed, so one widget fewer
        // remains and the new first one is a button.
        drag(widgets().get(0), plus.getLeft() + plus.getWidth() / 2f, plus.getTop() + plus.getHeight() / 2f);
        assertEquals(count - 1, widgets().size());
        assertFalse(widgets().get(0).getChildAt(0) instanceof JoystickView);
    }

    @Test
    public void editingAButtonSetsTriggerModifiersSizeAndIconOnDoneAndTheSavedProfileKeepsThem() throws Exception {
        editor(GENERIC);
        EditorWidget space = widgets().get(1);
        // A long press on a button opens the button edit dialog rather than starting a drag.
        longPress(space);
        GamepadWidgetEditDialog dialog = (GamepadWidgetEditDialog) dialog();
        View ctrl = dialog.findViewById(R.id.modifier_key_mode_selector_ctrl);
        // Choosing the left Ctrl radio shows the Ctrl image in the key-combination preview; the
        // saved events then begin with KEYCODE_CTRL_LEFT.
        click(ctrl.findViewById(R.id.modifier_key_left_radio));
        assertTrue(dialog.findViewById(R.id.key_combination_ctrl_img).isShown());
        ((AdapterView<?>) dialog.findViewById(R.id.gamepad_editor_button_edit_dialog_trigger_mode_selector)).setSelection(4);
        // "Large" makes the 60 wide button 90 wide, and the frame follows as soon as Done is
        // pressed.
        click(dialog.findViewById(R.id.gamepad_editor_button_edit_dialog_size_large));
        ((TabHost) dialog.findViewById(R.id.editor_button_edit_tabhost)).setCurrentTab(2);
        idle(50);
        AdapterView<?> icons = dialog.findViewById(R.id.editor_button_edit_tab_icon_grid);
        // Icon cell 22 on tab 2 is the one stored as foreground "std_gp_jump".
        icons.performItemClick(icons.getChildAt(22), 22, 22);
        done(dialog);
        assertEquals(90, space.getLayoutParams().width);

        click(overlay().findViewById(R.id.editor_ok));
        // Ok writes the built-in copy as the only user file; its widget 1 is the edited space
        // button.
        ButtonInfo saved = (ButtonInfo) read(userFiles()[0]).getWidgetList().get(1);
        assertEquals(90, saved.getWidth());
        assertTrue(saved.getToggleMode());
        assertEquals("std_gp_jump", saved.getForegroundUp());
        ActionInfo.Event[] events = saved.getActionList().get(0).getEvents();
        assertEquals(Arrays.asList(EventCode.KEYCODE_CTRL_LEFT, EventCode.KEYCODE_SPACE),
                Arrays.asList(events[0].eCode, events[1].eCode));
        // The right margin left by the profile's own layout is saved unchanged by the edit.
        assertEquals(40, saved.getMarginRight());
    }

    @Test
    public void editingAJoystickSetsItsMappingTriggerAndSizeOnDone() throws Exception {
        editor(GENERIC);
        EditorWidget joystick = widgets().get(0);
        longPress(joystick);
        GamepadWidgetJoystickEditDialog dialog = (GamepadWidgetJoystickEditDialog) dialog();
        ((AdapterView<?>) dialog.findViewById(R.id.gamepad_editor_button_edit_dialog_mapping_selector)).setSelection(4);
        ((AdapterView<?>) dialog.findViewById(R.id.gamepad_editor_button_edit_dialog_trigger_mode_selector)).setSelection(1);
        click(dialog.findViewById(R.id.gamepad_editor_button_edit_dialog_size_large));
        idle(50);
        done(dialog);
        JoystickInfo info = (JoystickInfo) joystick.getWidgetInfo();
        assertEquals(JoystickInfoEditor.PredefinedMapping.IKJL, ((JoystickInfoEditor) info).identifyMapping());
        assertEquals(DeviceInfo.RepeatMode.DOWN, info.getRepeatPolicy().eMode);
        // "Large" gives a joystick width of 250, with a pad radius of half that, 125, and the
        // frame follows the new width.
        assertEquals(250, info.getWidth());
        assertEquals(125f, info.getPadRadius(), 0);
        assertEquals(250, joystick.getLayoutParams().width);
    }

    @Test
    public void aTapTogglesEachGestureAndALongPressMapsOne() throws Exception {
        editor(GENERIC);
        int[] ids = { R.id.gamepad_gesture_one_finger_tap, R.id.gamepad_gesture_one_finger_longpress,
                R.id.gamepad_gesture_one_finger_drag, R.id.gamepad_gesture_two_finger_tap,
                R.id.gamepad_gesture_two_finger_drag };
        // Each of the five gestures starts enabled on the generic profile; a tap turns it off,
        // both in the view's activated state and in the DefaultGestureInfo held as its tag.
        for (int id : ids) {
            View gesture = overlay().findViewById(id);
            touch(gesture, MotionEvent.ACTION_DOWN, 5, 5);
            touch(gesture, MotionEvent.ACTION_UP, 5, 5);
            // 400 ms lets the tap's delayed handling finish before the next gesture is touched.
            idle(400);
            assertFalse(gesture.isActivated());
            assertFalse(((DefaultGestureInfo) gesture.getTag()).isEnabled());
        }
        View drag = overlay().findViewById(R.id.gamepad_gesture_one_finger_drag);
        // A long press on a gesture opens its mapping dialog instead of toggling it.
        longPress(drag);
        GamepadGestureMapDialog dialog = (GamepadGestureMapDialog) dialog();
        ((AdapterView<?>) dialog.findViewById(R.id.gamepad_gesture_mouse_click_spinner)).setSelection(3);
        ((AdapterView<?>) dialog.findViewById(R.id.gamepad_gesture_move_mode_spinner)).setSelection(1);
        idle(50);
        assertTrue(dialog.findViewById(R.id.gamepad_gesture_sensitivity_seekbar).isShown());
        ((EditText) dialog.findViewById(R.id.gamepad_gesture_sensitivity_edittext)).setText("25");
        done(dialog);
        DefaultGestureInfo mapped = (DefaultGestureInfo) drag.getTag();
        // Mapping the gesture turns it back on, even though the tap in the loop had turned it off.
        assertTrue(mapped.isEnabled() && drag.isActivated());
        assertEquals(GamepadGestureMapDialog.MouseClickType.RIGHT, mapped.getMouseClick());
        assertEquals(GamepadGestureMapDialog.MoveModeType.MOVEREL, mapped.getMoveMode());
        assertEquals(25, mapped.getSensitivity());
    }

    @Test
    public void okMakesABuiltInANewFirstSelectedUserProfileThatPlaysAndBackThenSaveOverwritesAUserOne() throws Exception {
        editor(GENERIC);
        // Cell 22 of the A-Z tab adds a W button, which is pressed later to check that the saved
        // profile plays.
        add(1, R.id.editor_button_add_tab_a_z, 22);
        click(overlay().findViewById(R.id.editor_ok));
        assertFalse(overlay().isShown());
        assertEquals(1, userFiles().length);
        // The new profile, titled Profile1 since no name was typed, comes first in the strip and
        // is selected, and the bar now offers "edit".
        assertEquals("Profile1", stripTitles().get(0));
        assertEquals("Profile1", selectedTitle());
        assertTrue(desktop.findViewById(R.id.game_profile_edit).getVisibility() == View.VISIBLE);
        View w = gamepadWidgets().getChildAt(gamepadWidgets().getChildCount() - 1);
        // Draining the engine's events first leaves only those caused by the touch below.
        Engine.get().takeEvents();
        w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // A tap on the new widget must send exactly a W key down and a W key up to the engine.
        assertEquals(Arrays.asList("key down " + Engine.keyName(KeyEvent.KEYCODE_W),
                "key up " + Engine.keyName(KeyEvent.KEYCODE_W)), Engine.get().takeEvents());

        int titles = stripTitles().size();
        String file = userFiles()[0].getName();
        // "Edit" on a user profile opens the editor with its saved title as the name.
        click(desktop.findViewById(R.id.game_profile_edit));
        assertEquals("Profile1", ((EditText) overlay().findViewById(R.id.editor_name)).getText().toString());
        ((EditText) overlay().findViewById(R.id.editor_name)).setText("Racing");
        // Back while editing asks before leaving; its positive button saves the changes over the
        // same file rather than making a new one.
        desktop.onBackPressed();
        done(dialog());
        assertEquals(Arrays.asList(file), Arrays.asList(app.getDir("profiles", 0).list()));
        assertEquals("Racing", read(userFiles()[0]).getTitle());
        // The strip keeps its length and selection while the entry shows the new title.
        assertEquals(titles, stripTitles().size());
        assertEquals("Racing", selectedTitle());
    }

    @Test
    public void cancelAsksThenDropsTheChangesAndDeleteAsksThenRemovesAUserProfile() throws Exception {
        editor(GENERIC);
        int count = widgets().size();
        add(1, R.id.editor_button_add_tab_a_z, 0);
        // Cancel only asks at first, so the overlay stays up until the question is confirmed.
        click(overlay().findViewById(R.id.editor_cancel));
        assertTrue(overlay().isShown());
        done(dialog());
        assertFalse(overlay().isShown());
        // Confirming drops the added button: the playing container is back to the old count and no
        // file was written.
        assertEquals(count, gamepadWidgets().getChildCount() - 1);
        assertEquals(0, userFiles().length);

        userProfile("Mine_1.xml", "Mine");
        // A user profile with no widgets opens through "edit", where delete is offered for a file
        // on disk.
        editor("Mine_1.xml");
        click(overlay().findViewById(R.id.editor_delete));
        // Confirming the delete removes the file and its strip entry and closes the editor.
        done(dialog());
        assertFalse(overlay().isShown());
        assertEquals(0, userFiles().length);
        assertFalse(stripTitles().contains("Mine"));
    }

    @Test
    public void theEditorComesBackWithItsWidgetsAndNameWhenTheActivityIsRecreated() throws Exception {
        editor(GENERIC);
        add(1, R.id.editor_button_add_tab_a_z, 0);
        int count = widgets().size();
        ((EditText) overlay().findViewById(R.id.editor_name)).setText("Racing");
        // Recreating the activity must bring back the open editor with its added widget and typed
        // name; the controller's new activity replaces desktop.
        controller.recreate();
        desktop = controller.get();
        idle(50);
        assertTrue(overlay().isShown());
        assertEquals(count, widgets().size());
        // Cell 0 of the A-Z tab is the A button, which is still the last widget after recreation.
        assertEquals(EventCode.KEYCODE_A, primary(widgets().get(count - 1).getWidgetInfo()));
        click(overlay().findViewById(R.id.editor_ok));
        // Ok after recreation saves the restored name and every widget, including the one added
        // before.
        assertEquals("Racing", read(userFiles()[0]).getTitle());
        assertEquals(count, read(userFiles()[0]).getWidgetList().size());
    }

    // ---- the rules the jobs rest on ------------------------------------------------------------

    @Test
    public void aWidgetDroppedHalfwayAcrossIsCentred() throws Exception {
        editor(GENERIC);
        EditorWidget space = widgets().get(1);
        // A drop at half the overlay's width counts as centred, so the gravity becomes CENTER_TOP
        // and no left margin is kept.
        drag(space, overlay().getWidth() / 2f, 200);
        assertEquals(LayoutGravity.CENTER_TOP, space.getWidgetInfo().getGravity());
        assertEquals(0, ((RelativeLayout.LayoutParams) space.getLayoutParams()).leftMargin);
    }

    @Test
    public void anUnnamedProfileTakesTheNumberAfterTheHighestProfileN() throws Exception {
        // With Profile7 already saved, an unnamed profile takes the number after the highest
        // ProfileN title, Profile8.
        userProfile("Profile7_1.xml", "Profile7");
        editor(GENERIC);
        click(overlay().findViewById(R.id.editor_ok));
        assertEquals("Profile8", selectedTitle());
    }

    @Test
    public void theEditDialogShowsTheButtonsOwnSizeEachTimeAndANoIconChoiceSurvivesASecondDone() throws Exception {
        editor(GENERIC);
        add(1, R.id.editor_button_add_tab_a_z, 0);
        EditorWidget a = last();
        longPress(a);
        GamepadWidgetEditDialog dialog = (GamepadWidgetEditDialog) dialog();
        RadioGroup size = dialog.findViewById(R.id.gamepad_editor_button_edit_dialog_size_selector);
        // "Large" is chosen and then the dialog is cancelled, so the button keeps width 60.
        click(dialog.findViewById(R.id.gamepad_editor_button_edit_dialog_size_large));
        dialog.cancel();
        idle(50);
        longPress(a);
        // Reopening shows the button's own size, normal, not the choice left over from the
        // cancelled dialog.
        assertEquals(R.id.gamepad_editor_button_edit_dialog_size_normal, size.getCheckedRadioButtonId());

        AdapterView<?> icons = dialog.findViewById(R.id.editor_button_edit_tab_icon_grid);
        // Position 1 of the icon grid is picked with no child view and saves no icon, so the
        // foreground stays null.
        icons.performItemClick(null, 1, 1);
        done(dialog);
        assertNull(a.getWidgetInfo().getForegroundUp());
        longPress(a);
        // A second Done with nothing touched keeps the no-icon choice and the width of 60.
        done(dialog);
        assertNull(a.getWidgetInfo().getForegroundUp());
        assertEquals(60, a.getWidgetInfo().getWidth());
    }

    @Test
    public void theGestureBarShowsEachProfilesOwnGestures() throws Exception {
        editor(GENERIC);
        View twoFingerDrag = overlay().findViewById(R.id.gamepad_gesture_two_finger_drag);
        // The generic profile has two-finger drag switched on, so its gesture view starts
        // activated.
        assertTrue(twoFingerDrag.isActivated());
        click(overlay().findViewById(R.id.editor_cancel));
        done(dialog());
        ((HorizontalListView) desktop.findViewById(R.id.profile_list_view)).setSelection(stripTitles().indexOf("Civilization V"));
        click(desktop.findViewById(R.id.game_profile_add));
        // The same gesture view now shows that profile's setting, which is off, so the gesture bar
        // is refilled for each profile.
        assertFalse(twoFingerDrag.isActivated());
    }
}
