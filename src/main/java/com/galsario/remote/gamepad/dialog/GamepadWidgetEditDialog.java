/*
 * Provides the dialog that edits one gamepad button: which modifier keys it combines with, its
 * trigger mode, its size and its icon, spread over three tabs. The dialog builds its views in
 * onCreate and hands them to five bindings. Each time it is shown, every binding copies the
 * current state of the ButtonInfoEditor into its controls. When the positive button is pressed,
 * every binding writes its control state back to the editor, the editor is flushed and the holder
 * is told that editing is finished. An analytics event is logged for each setting that changed.
 */
package com.galsario.remote.gamepad.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TabHost;

import com.galsario.remote.flurry.FlurryAgentWrapper;
import com.galsario.remote.gamepad.ResourceHelper;
import com.galsario.remote.gamepad.editor.ButtonInfoEditor;
import com.galsario.remote.gamepad.editor.EditorWidget;
import com.galsario.remote.gamepad.profile.dao.ButtonInfo;
import com.galsario.remote.gamepad.profile.dao.DeviceInfo;
import com.galsario.remote.gamepad.profile.dao.EventCode;
import com.galsario.remote.pad.thd.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Callers must call bind(editor, holder) before the dialog is shown, because onShow and onClick
 * read mData and mHolder without checking them. The constructor registers the dialog as its own
 * show listener, so the controls are refreshed from the editor every time the dialog appears, not
 * only the first time.
 */
public class GamepadWidgetEditDialog extends AlertDialog implements DialogInterface.OnClickListener, DialogInterface.OnShowListener {
        private static final boolean DEBUG = false;
        private static final String TAG = "Gamepad";

        /**
         * These tags name the tabs, and the current one is also the value saved under
         * "currentTab". They must stay stable for a saved tab to be found again.
         */
        private static final String TAB_MAPPING = "Mapping";
        private static final String TAB_SIZE = "Size";
        private static final String TAB_ICON = "Icon";
        private ButtonInfoEditor mData;
        private EditorWidget.DialogHolder mHolder;
        private TabHost mTabHost;

        public GamepadWidgetEditDialog(Context context) {
            super(context);
            setOnShowListener(this);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The layout holds the tab host and every control that the bindings look up by id, so
            // the bindings can only be built after this inflation.
            View mainView = getLayoutInflater().inflate(
                    R.layout.gamepad_editor_button_edit_dialog, null);

            setView(mainView);
            setTitle(R.string.gamepad_editor_edit_dlg_title);
            // Only the positive button gets a listener, and that listener is this dialog. onClick
            // therefore always means "commit". Dismissing the dialog any other way discards the
            // edits.
            setButton(BUTTON_POSITIVE,
                    getContext().getString(R.string.gamepad_editor_edit_dlg_done), this);

            mTabHost = (TabHost) mainView.findViewById(R.id.editor_button_edit_tabhost);
            // A TabHost that is not owned by a TabActivity needs setup() before addTab, or adding
            // tabs fails.
            mTabHost.setup();

            mTabHost.addTab(mTabHost.newTabSpec(TAB_MAPPING)
                    .setIndicator(getContext().getString(R.string.gamepad_editor_edit_dlg_tab_mapping))
                    .setContent(R.id.editor_button_edit_tab_mapping)
            );
            mTabHost.addTab(mTabHost.newTabSpec(TAB_SIZE)
                    .setIndicator(getContext().getString(R.string.gamepad_editor_edit_dlg_tab_size))
                    .setContent(R.id.editor_button_edit_tab_size)
            );
            mTabHost.addTab(mTabHost.newTabSpec(TAB_ICON)
                    .setIndicator(getContext().getString(R.string.gamepad_editor_edit_dlg_tab_icon))
                    .setContent(R.id.editor_button_edit_tab_icon_grid)
            );


            // Each modifier pair gets its own binding. The binding is given the container id of
            // that pair's selector plus the ids of its preview image and its "+" separator, so the
            // three bindings can share the same child ids inside their containers.
            mCtrlBinding = new KeyCombinationBinding(
                    EventCode.KEYCODE_CTRL_LEFT, EventCode.KEYCODE_CTRL_RIGHT,
                    R.drawable.std_gp_btn_ctrl_l, R.drawable.std_gp_btn_ctrl_r,
                    mainView, R.id.modifier_key_mode_selector_ctrl, R.id.key_combination_ctrl_img, R.id.key_combination_ctrl_concat
            );

            mAltBinding = new KeyCombinationBinding(
                    EventCode.KEYCODE_ALT_LEFT, EventCode.KEYCODE_ALT_RIGHT,
                    R.drawable.std_gp_btn_alt_l, R.drawable.std_gp_btn_alt_r,
                    mainView, R.id.modifier_key_mode_selector_alt, R.id.key_combination_alt_img, R.id.key_combination_alt_concat
            );

            mShiftBinding = new KeyCombinationBinding(
                    EventCode.KEYCODE_SHIFT_LEFT, EventCode.KEYCODE_SHIFT_RIGHT,
                    R.drawable.std_gp_btn_shift_l, R.drawable.std_gp_btn_shift_r,
                    mainView, R.id.modifier_key_mode_selector_shift, R.id.key_combination_shift_img, R.id.key_combination_shift_concat
            );

            mButtonBinding = new ButtonAppearanceBinding(mainView);
            mTriggerModeBinding = new TriggerModeBinding(mainView);

            // super.onCreate runs last. AlertDialog builds its layout from the view, title and
            // button set above, so those calls must come before it.
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onShow(DialogInterface dialog) {
            // The bindings read the editor afresh on every show, so edits that were abandoned
            // earlier do not survive a reopen. The order among them does not matter, because each
            // binding touches only its own controls.
            mCtrlBinding.bind(mData);
            mShiftBinding.bind(mData);
            mAltBinding.bind(mData);
            mButtonBinding.bind(mData);
            mTriggerModeBinding.bind(mData);

        }

        @Override
        public void onRestoreInstanceState(Bundle savedInstanceState) {
            // Restores the tab saved under "currentTab". Tabs are identified by the tag constants,
            // so renaming a tag stops an earlier saved value from matching. super creates the
            // dialog first if it is not created yet, which sets mTabHost.
            super.onRestoreInstanceState(savedInstanceState);
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("currentTab"));
        }

        @Override
        public Bundle onSaveInstanceState() {
            // The tag of the selected tab is added to the dialog's own saved state.
            // onRestoreInstanceState reads it back from the same key.
            Bundle outState = super.onSaveInstanceState();
            outState.putString("currentTab", mTabHost.getCurrentTabTag());
            return outState;
        }

        /**
         * Both references are only stored here. The controls are filled later, in onShow, so this
         * may be called before or after onCreate, as long as it happens before the dialog is
         * shown.
         */
        public void bind(ButtonInfoEditor infoEditor, EditorWidget.DialogHolder holder) {
            this.mData = infoEditor;
            this.mHolder = holder;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Every binding writes into the editor before flush(), so flush sees all the changes
            // together. onFinish runs last, when the editor already holds the committed state.
            mTriggerModeBinding.update(mData);
            mButtonBinding.update(mData);
            mCtrlBinding.update(mData);
            mAltBinding.update(mData);
            mShiftBinding.update(mData);
            mData.flush();

            mHolder.onFinish();
        }

        /**
         * These are created in onCreate and used by onShow and onClick. Both of those run only
         * after the dialog has been created.
         */
        private KeyCombinationBinding mCtrlBinding;
        private KeyCombinationBinding mAltBinding;
        private KeyCombinationBinding mShiftBinding;
        private ButtonAppearanceBinding mButtonBinding;
        private TriggerModeBinding mTriggerModeBinding;

        /**
         * Wraps one grid cell's drawable id. The value -1 means "use the button's own default
         * icon", which the adapter resolves per bind.
         */
        private class ThumbBean {
            public int resId;

            public ThumbBean(int id) {
                resId = id;
            }
        }

        // -1 stands for the button's default icon
        private ThumbBean mThumbIds[] = {
                new ThumbBean(-1),
                new ThumbBean(0),

                new ThumbBean(R.drawable.std_gp_btn_menu),
                new ThumbBean(R.drawable.std_gp_btn_map),
                new ThumbBean(R.drawable.std_gp_btn_quit),
                new ThumbBean(R.drawable.std_gp_btn_hit),
                new ThumbBean(R.drawable.std_gp_btn_back),
                new ThumbBean(R.drawable.std_gp_btn_m1),
                new ThumbBean(R.drawable.std_gp_btn_m2),
                new ThumbBean(R.drawable.std_gp_btn_start),
                new ThumbBean(R.drawable.std_gp_btn_select),
                new ThumbBean(R.drawable.std_gp_zoom_in),
                new ThumbBean(R.drawable.std_gp_zoom_out),
                new ThumbBean(R.drawable.std_gp_up),
                new ThumbBean(R.drawable.std_gp_down),
                new ThumbBean(R.drawable.std_gp_left),
                new ThumbBean(R.drawable.std_gp_right),
                new ThumbBean(R.drawable.std_gp_back),

                new ThumbBean(R.drawable.std_gp_sprint),
                new ThumbBean(R.drawable.std_gp_squat),
                new ThumbBean(R.drawable.std_gp_stand),
                new ThumbBean(R.drawable.std_gp_grovel),
                new ThumbBean(R.drawable.std_gp_jump),
                new ThumbBean(R.drawable.std_gp_run),
                new ThumbBean(R.drawable.std_gp_exit),
                new ThumbBean(R.drawable.std_gp_map),
                new ThumbBean(R.drawable.std_gp_menu),
                new ThumbBean(R.drawable.std_gp_phone),
                new ThumbBean(R.drawable.std_gp_settings),
                new ThumbBean(R.drawable.std_gp_shield),
                new ThumbBean(R.drawable.std_gp_storage),
                new ThumbBean(R.drawable.std_gp_upgrade),


                new ThumbBean(R.drawable.std_gp_fire),
                new ThumbBean(R.drawable.std_gp_fix),
                new ThumbBean(R.drawable.std_gp_health),
                new ThumbBean(R.drawable.std_gp_brake),
                new ThumbBean(R.drawable.std_gp_throttle),
                new ThumbBean(R.drawable.std_gp_lighting),
                new ThumbBean(R.drawable.std_gp_snow),
                new ThumbBean(R.drawable.std_gp_wind),
                new ThumbBean(R.drawable.std_gp_hit),
                new ThumbBean(R.drawable.std_gp_grenade),
                new ThumbBean(R.drawable.std_gp_bomb),
                new ThumbBean(R.drawable.std_gp_bow),
                new ThumbBean(R.drawable.std_gp_cannon),
                new ThumbBean(R.drawable.std_gp_knife),
                new ThumbBean(R.drawable.std_gp_machinegun),
                new ThumbBean(R.drawable.std_gp_pistol),
                new ThumbBean(R.drawable.std_gp_rifle),
                new ThumbBean(R.drawable.std_gp_rocket),
                new ThumbBean(R.drawable.std_gp_aim),
                new ThumbBean(R.drawable.std_gp_magic),
        };

        /**
         * Draws the icon grid. Besides its items, it keeps two ids: the drawable shown for the -1
         * cell and the id whose cell is highlighted. The item layout id passed to the constructor
         * is never inflated, because getView builds its own ImageView.
         */
        private class SimpleGridIconAdapter extends ArrayAdapter<ThumbBean> {
            private int mDefaultResId;
            private int mFocusedResId;

            public SimpleGridIconAdapter(Context context, int textViewResourceId,
                                         List<ThumbBean> objects) {
                super(context, textViewResourceId, objects);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image;
                // Recycled cells are reused as they are. Only the image and the activated state
                // are reset below, so those two must be set on every call.
                if (convertView == null) {
                    image = new ImageView(this.getContext());
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    image.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.WRAP_CONTENT,
                            AbsListView.LayoutParams.WRAP_CONTENT
                    ));
                    image.setBackgroundResource(R.drawable.gamepad_editor_widget_selector);
                } else {
                    image = (ImageView) convertView;
                }
                ThumbBean thumb = this.getItem(position);
                // The -1 cell borrows the default drawable. If the default changes, that cell
                // changes with it after notifyDataSetChanged.
                if (thumb.resId == -1) {
                    image.setImageResource(mDefaultResId);
                } else {
                    image.setImageResource(thumb.resId);
                }
                if (thumb.resId == -1) {
                    image.setActivated(mFocusedResId == mDefaultResId);
                }
                if (mFocusedResId == mDefaultResId) {
                    image.setActivated(thumb.resId == -1);
                }
                // This last branch decides the final activated state: a cell is activated exactly
                // when its resId equals mFocusedResId. When bind sets the focus to -1, the
                // default-icon cell is the one highlighted.
                if (thumb.resId == mFocusedResId) {
                    image.setActivated(true);
                } else {
                    image.setActivated(false);
                }

                return image;
            }

            /**
             * notifyDataSetChanged redraws the visible cells, so the -1 cell picks up the new
             * default image.
             */
            public void setDefaultResId(int resId) {
                mDefaultResId = resId;
                this.notifyDataSetChanged();
            }

            public int getDefaultResId() {
                return mDefaultResId;
            }

            /**
             * The value passed here is a cell's resId, not necessarily a drawable: -1 selects the
             * default-icon cell.
             */
            public void setFocusedResId(int resId) {
                mFocusedResId = resId;
                this.notifyDataSetChanged();
            }
        }

        /**
         * Handles the Size and Icon tabs. It keeps the chosen foreground drawable id and shows it
         * in three previews: the main button image and the normal and large size samples. update
         * turns that id back into a resource name for the editor.
         */
        private class ButtonAppearanceBinding implements AdapterView.OnItemClickListener, View.OnClickListener {
            /**
             * These widths are the only two sizes the dialog writes. bind treats any width above
             * NORMAL_SIZE as large.
             */
            public static final int LARGE_SIZE = 90;
            public static final int NORMAL_SIZE = 60;
            /**
             * This is a drawable resource id, not a name. It is set by bind and by grid clicks,
             * and only converted to a name in update.
             */
            private int mButtonForeground;

            private final SimpleGridIconAdapter mAdapter;
            private final GridView mGridView;
            private final RadioGroup mGroup;
            private final ImageView mButtonImage;
            private final ImageView mButtonImageNormal;
            private final ImageView mButtonImageLarge;
            private final ResourceHelper mRes;

            public ButtonAppearanceBinding(View container) {
                mAdapter = new SimpleGridIconAdapter(
                        container.getContext(), 0, Arrays.asList(mThumbIds));
                mGridView = (GridView) container.findViewById(R.id.editor_button_edit_tab_icon_grid);
                mGridView.setAdapter(mAdapter);
                mGridView.setOnItemClickListener(this);

                mGroup = (RadioGroup) container.findViewById(R.id.gamepad_editor_button_edit_dialog_size_selector);
                mButtonImage = (ImageView) container.findViewById(R.id.button_event_img);
                mButtonImageNormal = (ImageView) container.findViewById(R.id.gamepad_editor_button_edit_dialog_size_normal_img);
                mButtonImageLarge = (ImageView) container.findViewById(R.id.gamepad_editor_button_edit_dialog_size_large_img);
                // Tapping a size sample checks the matching radio button, so the samples work as
                // larger hit targets for the radios.
                mButtonImageNormal.setOnClickListener(this);
                mButtonImageLarge.setOnClickListener(this);
                mRes = new ResourceHelper(container.getContext());
            }

            @Override
            public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
                ThumbBean thumb = (ThumbBean) parentView.getAdapter().getItem(position);
                // Choosing the -1 cell previews the current default drawable, but the focus is
                // stored as -1, not as that drawable. For example, if the default is drawable D,
                // the preview shows D and the -1 cell is highlighted, rather than any other cell
                // that also holds D.
                if (thumb.resId == -1) {
                    setButtonForeground(mAdapter.getDefaultResId());
                } else {
                    setButtonForeground(thumb.resId);
                }
                mAdapter.setFocusedResId(thumb.resId);
            }

            public void update(ButtonInfoEditor ed) {
                // The old icon name and width are read before the setters below run, so the change
                // checks compare against the state from before this save.
                String oldFg = ed.getButtonInfo().getForegroundUp();
                int oldSize = ed.getButtonInfo().getWidth();
                String fg;
                try {
                    // If the chosen id has no resource name and getImageResName throws
                    // Resources.NotFoundException, the button's default icon name is stored
                    // instead. That happens, for example, after picking the 0 cell.
                    fg =  mRes.getImageResName(mButtonForeground);
                } catch (Resources.NotFoundException ex){
                    fg = ed.getButtonInfo().getDefaultIcon();
                }
                // The backgrounds are rewritten on every save with fixed drawables, whatever the
                // button had before. The pressed state of a toggle uses the blue variant.
                String default_up = mRes.getImageResName(R.drawable.std_gp_bg_released);
                String default_down = mRes.getImageResName(R.drawable.std_gp_bg_pressed);
                String toggle_up = mRes.getImageResName(R.drawable.std_gp_bg_released);
                String toggle_down = mRes.getImageResName(R.drawable.std_gp_bg_pressed_blue);
                ed.setDefaultBackground(default_up, default_down);
                ed.setToggleBackground(toggle_up, toggle_down);
                ed.setForeground(fg);
                ed.setSize(getButtonSize());
                // Size and icon changes are logged as two separate events with the same name.
                // Saving with neither changed logs nothing.
                if ( oldSize != getButtonSize() ) {
                    HashMap<String, String> trackingParams = new HashMap<String, String>();
                    trackingParams.put("SIZE", String.valueOf(getButtonSize()));
                    FlurryAgentWrapper.logEvent("GAMEPAD_EDITOR_EDIT_BUTTON", trackingParams);
                }
                if ( !TextUtils.equals(oldFg, fg) ) {
                    HashMap<String, String> trackingParams = new HashMap<String, String>();
                    trackingParams.put("ICON", fg);
                    FlurryAgentWrapper.logEvent("GAMEPAD_EDITOR_EDIT_BUTTON", trackingParams);
                }
            }

            public int getButtonSize() {
                // Any checked id other than the large radio, including -1 when nothing is checked,
                // counts as NORMAL_SIZE.
                return (mGroup.getCheckedRadioButtonId() == R.id.gamepad_editor_button_edit_dialog_size_large)
                        ? LARGE_SIZE : NORMAL_SIZE;
            }

            public void bind(ButtonInfoEditor ed) {
                ButtonInfo info = ed.getButtonInfo();

                // Widths are in dp: wider than normal checks large, else normal.
                mGroup.check(info.getWidth() > NORMAL_SIZE ? R.id.gamepad_editor_button_edit_dialog_size_large
                        : R.id.gamepad_editor_button_edit_dialog_size_normal);

                // Both stored names are turned into drawable ids so they can be compared with each
                // other and with grid cells.
                int fgResId = mRes.getImageResID(info.getForegroundUp());
                int defResId = mRes.getImageResID(info.getDefaultIcon());

                mAdapter.setDefaultResId(defResId);
                // If the button still uses its default icon, the -1 cell is highlighted. Otherwise
                // the cell with the concrete drawable is. For example, a foreground equal to the
                // default gives focus -1.
                mAdapter.setFocusedResId(fgResId == defResId ? -1 : fgResId);

                setButtonForeground(fgResId);
            }

            private void setButtonForeground(int value) {
                mButtonForeground = value;
                mButtonImage.setImageResource(value);
                mButtonImageNormal.setImageResource(value);
                mButtonImageLarge.setImageResource(value);
            }

            /**
             * This is only registered on the two size sample images. Any other view is rejected.
             */
            @Override
            public void onClick(View v) {
                if (v == mButtonImageNormal) {
                    mGroup.check(R.id.gamepad_editor_button_edit_dialog_size_normal);
                } else if (v == mButtonImageLarge) {
                    mGroup.check(R.id.gamepad_editor_button_edit_dialog_size_large);
                } else {
                    throw new IllegalArgumentException("unexpected click target: " + v);
                }
            }
        }

        /**
         * Maps the five-entry trigger mode spinner to the editor's three separate settings: repeat
         * policy, triggering transition and toggle flag. It is static, since it needs nothing from
         * the dialog.
         */
        private static class TriggerModeBinding implements AdapterView.OnItemSelectedListener {
            /**
             * The order of the constants is the spinner order. bind selects by ordinal and
             * onItemSelected indexes values() by position, so reordering the constants reorders
             * the list without breaking the mapping.
             */
            private enum TriggerMode {
                REPEAT_NONE(R.string.gamepad_editor_edit_dlg_trigger_mode_normal_repeat_none),
                REPEAT_ALL(R.string.gamepad_editor_edit_dlg_trigger_mode_normal_repeat_all),
                ON_DOWN(R.string.gamepad_editor_edit_dlg_trigger_mode_down),
                ON_UP(R.string.gamepad_editor_edit_dlg_trigger_mode_up),
                TOGGLE(R.string.gamepad_editor_edit_dlg_trigger_mode_toggle);

                private final int id;
                private String text;

                TriggerMode(int value) {
                    id = value;
                }

                /**
                 * The label is stored on the shared enum constant and returned by toString, which
                 * ArrayAdapter uses as the item text. It stays null until prepare runs, so the
                 * constructor prepares every constant before building the adapter.
                 */
                public void prepare(Resources res) {
                    text = res.getString(id);
                }

                @Override
                public String toString() {
                    return text;
                }
            }

            /**
             * mCurrentMode holds the last mode the spinner reported and stays null until
             * onItemSelected first runs. mOriginalMode is the mode derived in bind, kept only to
             * decide whether update should log a change.
             */
            private TriggerMode mCurrentMode;
            private TriggerMode mOriginalMode;
            private TriggerMode[] mDataList = TriggerMode.values();
            private ArrayAdapter<TriggerMode> mAdapter;
            private Spinner mSpinner;

            public TriggerModeBinding(View container) {
                Resources res = container.getResources();
                for (TriggerMode item : mDataList) {
                    item.prepare(res);
                }
                mAdapter = new ArrayAdapter<TriggerMode>(
                        container.getContext(), android.R.layout.simple_spinner_item, mDataList);
                mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSpinner = (Spinner) container.findViewById(R.id.gamepad_editor_button_edit_dialog_trigger_mode_selector);
                mSpinner.setAdapter(mAdapter);
                mSpinner.setOnItemSelectedListener(this);
            }

            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                // The position maps directly to a constant because the adapter was built from
                // values() in the same order.
                mCurrentMode = TriggerMode.values()[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

            public void bind(ButtonInfoEditor ed) {
                ButtonInfo info = ed.getButtonInfo();
                mOriginalMode = TriggerMode.REPEAT_NONE;
                // The toggle flag takes priority over everything else. Next, a repeat policy of
                // ALL gives REPEAT_ALL. Otherwise the triggering transition decides: DOWN gives
                // ON_DOWN, UP gives ON_UP, and null or any other transition leaves REPEAT_NONE.
                if (info.getToggleMode()) {
                    mOriginalMode = TriggerMode.TOGGLE;
                } else {
                    switch (info.getRepeatPolicy().eMode) {
                        case ALL:
                            mOriginalMode = TriggerMode.REPEAT_ALL;
                            break;
                        default:
                            ButtonInfo.Transition tr = ed.getTriggeringTransition();
                            if (tr != null) {
                                switch (tr) {
                                    case DOWN:
                                        mOriginalMode = TriggerMode.ON_DOWN;
                                        break;
                                    case UP:
                                        mOriginalMode = TriggerMode.ON_UP;
                                        break;
                                    default:
                                        mOriginalMode = TriggerMode.REPEAT_NONE;
                                        break;
                                }
                            }
                            break;
                    }
                }
                // The selection is made by ordinal, which matches the adapter positions. The
                // spinner then reports it through onItemSelected, which fills mCurrentMode.
                mSpinner.setSelection(mOriginalMode.ordinal());
            }

            public void update(ButtonInfoEditor ed) {
                // These defaults are what REPEAT_NONE writes: no repeat, zero delays, no
                // transition and no toggle. For example, REPEAT_ALL changes only the mode and both
                // delays to ALL, 50 and 50, and leaves the transition null and the toggle off.
                int initDelay = 0, repeatDelay = 0;
                ButtonInfo.Transition transition = null;
                boolean toggle = false;
                DeviceInfo.RepeatMode mode = DeviceInfo.RepeatMode.NONE;
                switch (mCurrentMode) {
                    case REPEAT_ALL:
                        mode = DeviceInfo.RepeatMode.ALL;
                        initDelay = 50;
                        repeatDelay = 50;
                        break;
                    case ON_UP:
                        transition = ButtonInfo.Transition.UP;
                        break;
                    case ON_DOWN:
                        transition = ButtonInfo.Transition.DOWN;
                        break;
                    case TOGGLE:
                        toggle = true;
                        break;
                }
                // All three setters run on every save, so choosing one mode clears any settings
                // left over from the previous mode.
                ed.setRepeatPolicy(mode, initDelay, repeatDelay);
                ed.setTriggeringTransition(transition);
                ed.setToggle(toggle);
                // The logged MODE names differ from some constant names: ON_UP is logged as
                // TRIGGER_UP and ON_DOWN as TRIGGER_DOWN.
                if ( mOriginalMode != mCurrentMode ) {
                    HashMap<String, String> trackingParams = new HashMap<String, String>();
                    switch (mCurrentMode) {
                        case REPEAT_NONE:
                            trackingParams.put("MODE", "REPEAT_NONE");
                            break;
                        case REPEAT_ALL:
                            trackingParams.put("MODE", "REPEAT_ALL");
                            break;
                        case ON_UP:
                            trackingParams.put("MODE", "TRIGGER_UP");
                            break;
                        case ON_DOWN:
                            trackingParams.put("MODE", "TRIGGER_DOWN");
                            break;
                        case TOGGLE:
                            trackingParams.put("MODE", "TOGGLE");
                            break;
                    }
                    FlurryAgentWrapper.logEvent("GAMEPAD_EDITOR_EDIT_BUTTON", trackingParams);
                }
            }
        }

        /**
         * Binds one left/right modifier pair, such as Ctrl, to an off/left/right radio group. It
         * also drives a selector icon and a preview image, with a "+" separator, that show the
         * chosen side. The editor stores the pair as two independent modifier flags, one per key
         * code.
         */
        private static class KeyCombinationBinding implements RadioGroup.OnCheckedChangeListener {
            /**
             * mGroup is the selector container, and the child ids looked up inside it are the same
             * for every pair. mPreviewImage and mConcat are looked up in the whole dialog by the
             * ids that are passed in.
             */
            private final View mGroup;
            private final ImageView mSelectorImage;
            private final RadioGroup mRadioGroup;
            private final ImageView mPreviewImage;
            private final View mConcat;
            private final EventCode eLeftCode;
            private final EventCode eRightCode;
            private final int mLeftDrawableId;
            private final int mRightDrawableId;
            private final RadioButton mLeftRadio;
            private final RadioButton mRightRadio;

            public KeyCombinationBinding(EventCode left, EventCode right, int leftDrawable, int rightDrawable,
                                         View container, int group, int imageView, int concat) {
                mGroup = container.findViewById(group);
                mSelectorImage = (ImageView) mGroup.findViewById(R.id.modifier_key_img);
                mRadioGroup = (RadioGroup) mGroup.findViewById(R.id.modifier_key_radio_group);
                mPreviewImage = (ImageView) container.findViewById(imageView);
                mConcat = container.findViewById(concat);
                mRadioGroup.setOnCheckedChangeListener(this);
                eLeftCode = left;
                eRightCode = right;
                mLeftDrawableId = leftDrawable;
                mRightDrawableId = rightDrawable;
                mLeftRadio = (RadioButton) mRadioGroup.findViewById(R.id.modifier_key_left_radio);
                mRightRadio = (RadioButton) mRadioGroup.findViewById(R.id.modifier_key_right_radio);
            }

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An image id of 0 stands for "off". Off hides the preview and the separator but
                // leaves the selector icon showing the last side chosen. Any radio id other than
                // the three known ones throws.
                int image_id = 0;

                switch (checkedId) {
                    case R.id.modifier_key_left_radio:
                        image_id = mLeftDrawableId;
                        break;
                    case R.id.modifier_key_right_radio:
                        image_id = mRightDrawableId;
                        break;
                    case R.id.modifier_key_off_radio:
                        break;
                    default:
                        throw new IllegalArgumentException("unexpected radio id: " + checkedId);
                }

                mConcat.setVisibility((image_id != 0) ? View.VISIBLE : View.GONE);
                mPreviewImage.setVisibility((image_id != 0) ? View.VISIBLE : View.GONE);
                if (image_id != 0) {
                    mPreviewImage.setImageResource(image_id);
                    mSelectorImage.setImageResource(image_id);
                }
            }

            public void update(ButtonInfoEditor ed) {
                boolean left = false, right = false;
                // With off checked or nothing checked, both flags stay false, so at most one side
                // of a pair is ever written as true.
                switch (mRadioGroup.getCheckedRadioButtonId()) {
                    case R.id.modifier_key_left_radio:
                        left = true;
                        break;
                    case R.id.modifier_key_right_radio:
                        right = true;
                        break;
                }
                // The old flags are read before the setters run, so a change on either side is
                // detected. For example, switching Ctrl from left to right gives oldLeft true
                // against left false, and one event is logged.
                boolean oldLeft = ed.hasModifier(this.eLeftCode);
                boolean oldRight = ed.hasModifier(this.eRightCode);
                ed.setModifier(this.eLeftCode, left);
                ed.setModifier(this.eRightCode, right);

                if ( oldLeft != left || oldRight != right ) {
                    HashMap<String,String> trackingParams = new HashMap<>();
                    // The pair is identified by its left key code. A pair whose left code is none
                    // of the three known ones logs an event with no COMB entry.
                    switch (this.eLeftCode) {
                        case KEYCODE_CTRL_LEFT:
                            trackingParams.put("COMB", "CTRL");
                            break;
                        case KEYCODE_ALT_LEFT:
                            trackingParams.put("COMB", "ALT");
                            break;
                        case KEYCODE_SHIFT_LEFT:
                            trackingParams.put("COMB", "SHIFT");
                            break;
                        default:
                            break;
                    }
                    FlurryAgentWrapper.logEvent("GAMEPAD_EDITOR_EDIT_BUTTON", trackingParams);
                }
            }

            public void bind(ButtonInfoEditor ed) {
                int checked_id;
                // If the editor has both sides set, left wins, because the radio group can show
                // only one.
                if (ed.hasModifier(this.eLeftCode)) {
                    checked_id = R.id.modifier_key_left_radio;
                } else if (ed.hasModifier(this.eRightCode)) {
                    checked_id = R.id.modifier_key_right_radio;
                } else {
                    checked_id = R.id.modifier_key_off_radio;
                }
                // check() fires onCheckedChanged, which sets the visibility of the preview and the
                // separator. The images set at the end of this method then override whatever that
                // callback drew.
                mRadioGroup.check(checked_id);

                // a modifier that is itself the primary key can't be combined with its own side
                EventCode code = ed.getPrimaryEvent().eCode;
                // Both radios are re-enabled first, so a side that was disabled by an earlier
                // primary key does not stay disabled after the primary key changes.
                setLeftEnabled(true);
                setRightEnabled(true);
                // The preview shows the checked side, else the left drawable, unless the primary
                // key is the left modifier. In that case only the right side is usable, and it is
                // the one shown.
                int resId = (checked_id == R.id.modifier_key_right_radio) ? mRightDrawableId : mLeftDrawableId;
                // For example, on the Ctrl pair with a left Ctrl primary key, the left radio is
                // disabled and both images show the right Ctrl drawable. A right Ctrl primary key
                // disables the right radio and shows the left drawable.
                if (this.eLeftCode == code) {
                    setLeftEnabled(false);
                    resId = mRightDrawableId;
                } else if (this.eRightCode == code) {
                    setRightEnabled(false);
                    resId = mLeftDrawableId;
                }
                mPreviewImage.setImageResource(resId);
                mSelectorImage.setImageResource(resId);
            }

            /**
             * These only enable or disable the radio. They do not change the checked state, so a
             * side that is already checked stays checked even when it is disabled.
             */
            public void setLeftEnabled(boolean value) {
                mLeftRadio.setEnabled(value);
            }

            public void setRightEnabled(boolean value) {
                mRightRadio.setEnabled(value);
            }
        }
    }
