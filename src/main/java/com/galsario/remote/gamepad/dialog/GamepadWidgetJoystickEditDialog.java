/*
 * Edits one joystick widget through a two-tab dialog: one tab chooses a key mapping and a repeat
 * mode from spinners, the other chooses a normal or large size. bind() must run before the dialog
 * is shown, because onShow reads the JoystickInfo and editor it stores and copies their current
 * values into three binding objects that track the controls. When Done is pressed, onClick reads
 * the bindings back and writes repeat policy, mapping, skin, size and nub geometry into the
 * editor. It then logs an analytics event holding only the fields that changed, and tells the
 * holder it has finished. The selected tab is saved and restored across instance state by its tag.
 */
package com.galsario.remote.gamepad.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TabHost;

import com.galsario.remote.flurry.FlurryAgentWrapper;
import com.galsario.remote.gamepad.editor.EditorWidget;
import com.galsario.remote.gamepad.editor.JoystickInfoEditor;
import com.galsario.remote.gamepad.profile.dao.DeviceInfo;
import com.galsario.remote.gamepad.profile.dao.JoystickInfo;
import com.galsario.remote.pad.thd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GamepadWidgetJoystickEditDialog extends AlertDialog implements DialogInterface.OnClickListener, DialogInterface.OnShowListener {

    private static final String TAG = "Gamepad";

    private static final boolean DEBUG = false;

    /**
     * Tab tags double as the value stored under "currentTab", so renaming them changes which tab a
     * saved state restores.
     */
    private static final String TAB_MAPPING = "Mapping";
    private static final String TAB_SIZE = "Size";

    private TabHost mTabHost;

    /**
     * ArrayAdapter shows each item through toString(), so the spinner displays text while value
     * carries an enum ordinal.
     */
    private class SpinnerData {
        private int value;
        private String text;

        public SpinnerData(int value, String text) {
            this.value = value;
            this.text = text;
        }

        public String toString() {
            return text;
        }

        public int getValue() {
            return value;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Spinner positions map to these constants by ordinal, so NORMAL is position 0 and REPEAT is
     * position 1.
     */
    private enum JoystickRepeatMode {
        NORMAL,
        REPEAT,
    }

    /**
     * Keeps the repeat-mode spinner and mMode in step; mMode stays null until setMode runs or the
     * spinner reports a selection.
     */
    private class JoystickRepeatModeBinding
            implements AdapterView.OnItemSelectedListener {
        private JoystickRepeatMode mMode;
        private ArrayAdapter<SpinnerData> mAdapter;
        private Spinner mSpinner;

        public JoystickRepeatModeBinding(View container) {
            String[] joystickTriggerStrings = getContext().getResources()
                    .getStringArray(R.array.gamepad_editor_edit_dlg_joystick_trigger_texts);
            List<SpinnerData> joystickTriggerData = new ArrayList<SpinnerData>();
            // onItemSelected converts a position back with values()[position], so items must be
            // added in enum order, and the string array needs at least two entries.
            joystickTriggerData.add(new SpinnerData(JoystickRepeatMode.NORMAL.ordinal(), joystickTriggerStrings[0]));
            joystickTriggerData.add(new SpinnerData(JoystickRepeatMode.REPEAT.ordinal(), joystickTriggerStrings[1]));

            mAdapter = new ArrayAdapter<SpinnerData>
                    (container.getContext(), android.R.layout.simple_spinner_item, joystickTriggerData);
            mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinner = (Spinner) container.findViewById(R.id.gamepad_editor_button_edit_dialog_trigger_mode_selector);
            mSpinner.setAdapter(mAdapter);
            mSpinner.setOnItemSelectedListener(this);
        }

        @Override
        public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
            mMode = JoystickRepeatMode.values()[position];
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {
        }

        public JoystickRepeatMode getMode() {
            return mMode;
        }

        /**
         * The field is set directly as well, so getMode is correct even before the spinner
         * delivers its own selection callback.
         */
        public void setMode(JoystickRepeatMode mode) {
            mMode = mode;
            mSpinner.setSelection(mMode.ordinal());
        }
    }

    /**
     * Same pattern as the repeat binding, for the predefined key mappings.
     */
    private class JoystickMappingBinding
            implements AdapterView.OnItemSelectedListener {
        private JoystickInfoEditor.PredefinedMapping mMapping;
        private ArrayAdapter<SpinnerData> mAdapter;
        private Spinner mSpinner;

        public JoystickMappingBinding(View container) {
            String[] joystickMappingStrings = getContext().getResources()
                    .getStringArray(R.array.gamepad_editor_edit_dlg_joystick_mapping_texts);
            List<SpinnerData> joystickMappingData = new ArrayList<SpinnerData>();
            // Positions are converted back by PredefinedMapping.values()[position], so this list
            // must follow the enum's declaration order from its first constant, and the string
            // array needs at least eight entries.
            joystickMappingData.add(new SpinnerData(JoystickInfoEditor.PredefinedMapping.DPAD.ordinal(), joystickMappingStrings[0]));
            joystickMappingData.add(new SpinnerData(JoystickInfoEditor.PredefinedMapping.WSAD.ordinal(), joystickMappingStrings[1]));
            joystickMappingData.add(new SpinnerData(JoystickInfoEditor.PredefinedMapping.WSQE.ordinal(), joystickMappingStrings[2]));
            joystickMappingData.add(new SpinnerData(JoystickInfoEditor.PredefinedMapping.TGFH.ordinal(), joystickMappingStrings[3]));
            joystickMappingData.add(new SpinnerData(JoystickInfoEditor.PredefinedMapping.IKJL.ordinal(), joystickMappingStrings[4]));
            joystickMappingData.add(new SpinnerData(JoystickInfoEditor.PredefinedMapping.NUMPAD.ordinal(), joystickMappingStrings[5]));
            joystickMappingData.add(new SpinnerData(JoystickInfoEditor.PredefinedMapping.ZQSD.ordinal(), joystickMappingStrings[6]));
            joystickMappingData.add(new SpinnerData(JoystickInfoEditor.PredefinedMapping.ZQAE.ordinal(), joystickMappingStrings[7]));

            mAdapter = new ArrayAdapter<SpinnerData>
                    (GamepadWidgetJoystickEditDialog.this.getContext(), android.R.layout.simple_spinner_item, joystickMappingData);
            mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinner = (Spinner) container.findViewById(R.id.gamepad_editor_button_edit_dialog_mapping_selector);
            mSpinner.setAdapter(mAdapter);
            mSpinner.setOnItemSelectedListener(this);
        }

        @Override
        public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
            mMapping = JoystickInfoEditor.PredefinedMapping.values()[position];
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {
        }

        public void setMapping(JoystickInfoEditor.PredefinedMapping mapping) {
            mMapping = mapping;
            mSpinner.setSelection(mMapping.ordinal());
        }

        public JoystickInfoEditor.PredefinedMapping getMapping() {
            return mMapping;
        }
    }

    /**
     * Tracks the size radio group; the image beside each radio button also selects it.
     */
    private class JoystickSizeBinding
            implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
        /**
         * Sizes are in the units of JoystickInfo.getWidth(), which onShow feeds to setSize.
         */
        public static final int SIZE_NORMAL = 160;
        public static final int SIZE_LARGE = 250;

        private int mSize;
        private final View mContainer;
        private final RadioGroup mGroup;

        public JoystickSizeBinding(View container) {

            mContainer = container;
            mGroup = (RadioGroup) container.findViewById(R.id.gamepad_editor_button_edit_dialog_size_selector);
            mGroup.setOnCheckedChangeListener(this);
            // The images carry no state of their own; onClick forwards to the matching radio
            // button so the group's listener updates mSize.
            container.findViewById(R.id.gamepad_editor_button_edit_dialog_size_normal_img).setOnClickListener(this);
            container.findViewById(R.id.gamepad_editor_button_edit_dialog_size_large_img).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.gamepad_editor_button_edit_dialog_size_normal_img:
                    ((RadioButton) mContainer.findViewById(R.id.gamepad_editor_button_edit_dialog_size_normal)).performClick();
                    break;
                case R.id.gamepad_editor_button_edit_dialog_size_large_img:
                    ((RadioButton) mContainer.findViewById(R.id.gamepad_editor_button_edit_dialog_size_large)).performClick();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Ids other than the two buttons leave mSize unchanged.
            switch (checkedId) {
                case R.id.gamepad_editor_button_edit_dialog_size_normal:
                    mSize = SIZE_NORMAL;
                    break;
                case R.id.gamepad_editor_button_edit_dialog_size_large:
                    mSize = SIZE_LARGE;
                    break;
                default:
                    break;
            }
        }

        /**
         * Any size above 160 checks the large button, otherwise the normal one; when that changes
         * the checked button, onCheckedChanged then overwrites mSize with 250 or 160. For example,
         * 200 becomes 250 if normal was checked, but stays 200 if large was already checked, since
         * no change event fires.
         */
        public void setSize(int size) {
            mSize = size;
            if (mSize > SIZE_NORMAL) {
                mGroup.check(R.id.gamepad_editor_button_edit_dialog_size_large);
            } else {
                mGroup.check(R.id.gamepad_editor_button_edit_dialog_size_normal);
            }
        }

        public int getSize() {
            return mSize;
        }
    }


    private JoystickInfo mData;
    private JoystickInfoEditor mEd;

    private EditorWidget.DialogHolder mCallback;


    private JoystickMappingBinding mMappingBinding;
    private JoystickSizeBinding mSizeBinding;
    private JoystickRepeatModeBinding mRepeatModeBinding;

    public GamepadWidgetJoystickEditDialog(Context context) {
        super(context);
    }

    /**
     * The view, title and button must be set before super.onCreate, because AlertDialog builds its
     * content from them there.
     */
    protected void onCreate(Bundle savedInstanceState) {
        View mainView = getLayoutInflater().inflate(R.layout.gamepad_editor_button_edit_joystick_dialog,
                null);
        setView(mainView);

        setTitle(R.string.gamepad_editor_edit_dlg_title);
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.gamepad_editor_edit_dlg_done), this);

        setOnShowListener(this);

        mTabHost = (TabHost) mainView.findViewById(R.id.editor_button_edit_joystick_tabhost);
        // setup() is required before addTab when the TabHost is not hosted by a TabActivity.
        mTabHost.setup();
        mTabHost.addTab(mTabHost.newTabSpec(TAB_MAPPING).setIndicator(
                getContext().getString(R.string.gamepad_editor_edit_dlg_tab_mapping)).setContent(R.id.editor_button_edit_tab_mapping));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_SIZE).setIndicator(
                getContext().getString(R.string.gamepad_editor_edit_dlg_tab_size)).setContent(R.id.editor_button_edit_tab_size));

        // Each binding looks up its controls in mainView, so they are created only after
        // inflation.
        mMappingBinding = new JoystickMappingBinding(mainView);
        mSizeBinding = new JoystickSizeBinding(mainView);
        mRepeatModeBinding = new JoystickRepeatModeBinding(mainView);

        super.onCreate(savedInstanceState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // super creates the dialog first if it is not created yet, which sets mTabHost.
        super.onRestoreInstanceState(savedInstanceState);
        mTabHost.setCurrentTabByTag(savedInstanceState.getString("currentTab"));
    }

    public Bundle onSaveInstanceState() {
        Bundle outState = super.onSaveInstanceState();
        outState.putString("currentTab", mTabHost.getCurrentTabTag());
        return outState;
    }


    /**
     * Runs on every show, so reopening the dialog reloads the controls from mData and discards
     * unsaved choices.
     */
    public void onShow(DialogInterface dialog) {
        mSizeBinding.setSize(mData.getWidth());
        {
            JoystickRepeatMode repeatMode = JoystickRepeatMode.NORMAL;
            DeviceInfo.RepeatPolicy policy = mData.getRepeatPolicy();
            switch (policy.eMode) {
                case NONE:
                    repeatMode = JoystickRepeatMode.NORMAL;
                    break;
                case DOWN:
                // ALL is shown as REPEAT too, and Done keeps it. Any other mode keeps the NORMAL
                // default.
                case ALL:
                    repeatMode = JoystickRepeatMode.REPEAT;
                    break;
            }
            mRepeatModeBinding.setMode(repeatMode);
        }
        mData.getActionList();
        // The mapping shown is whichever predefined mapping the editor recognises in the current
        // actions.
        mMappingBinding.setMapping(mEd.identifyMapping());
    }

    /**
     * Must be called before the dialog is shown; onShow and onClick both dereference mEd and
     * mData.
     */
    public void bind(JoystickInfoEditor ed, EditorWidget.DialogHolder holder) {
        mEd = ed;
        mData = ed.getJoystickInfo();
        mCallback = holder;
    }

    /**
     * Only the positive button has this listener, so every call here means Done.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        HashMap<String, String> trackingParams = new HashMap<>();

        // Old values are captured before anything is written, so the tracking below can compare
        // before and after.
        DeviceInfo.RepeatMode oldMode = mData.getRepeatPolicy().eMode;
        JoystickInfoEditor.PredefinedMapping oldMapping = mEd.identifyMapping();
        int oldSize = mData.getWidth();

        // The policy object from mData is changed in place, then passed to the editor with its
        // delays left unchanged. NORMAL forces NONE even when the stored mode was ALL.
        DeviceInfo.RepeatPolicy policy = mData.getRepeatPolicy();
        switch (mRepeatModeBinding.getMode()) {
            case NORMAL:
                policy.eMode = DeviceInfo.RepeatMode.NONE;
                break;
            case REPEAT:
                // A repeating mode is kept; NONE becomes DOWN.
                if (policy.eMode == DeviceInfo.RepeatMode.NONE)
                    policy.eMode = DeviceInfo.RepeatMode.DOWN;
                break;
        }
        mEd.setMapping(mMappingBinding.getMapping());
        mEd.setRepeatPolicy(policy.eMode, policy.nInitialDelay, policy.nRepeatDelay);

        // Skin file names are fixed for every joystick. Only exactly 250 takes the large numbers,
        // appearance (125, 40) and nub range (20, 80, 115); any other size, such as 160 or a kept
        // 200, gets (80, 40) and (20, 40, 80), while setSize still receives the binding's value
        // unchanged.
        mEd.setSkin("joystick_nub.png", "", "joystick_pad.png", "");
        if( mSizeBinding.getSize() == JoystickSizeBinding.SIZE_LARGE ) {
            mEd.setSize(mSizeBinding.getSize());
            mEd.setAppearance(125f, 40f);
            mEd.setNubMotionRange(20f, 80f, 115f);
        } else {
            mEd.setSize(mSizeBinding.getSize());
            mEd.setAppearance(80f, 40f);
            mEd.setNubMotionRange(20f, 40f, 80f);
        }

        // Only changed fields are added, so an edit with no change still logs the event with an
        // empty map. MAPPING is read back from identifyMapping after setMapping, not taken from
        // the spinner.
        if( oldMode != policy.eMode )
            trackingParams.put("TRIGGER", policy.eMode.toString());
        if( oldSize != mSizeBinding.getSize() )
            trackingParams.put("SIZE", String.valueOf(mSizeBinding.getSize()));
        if( oldMapping != mMappingBinding.getMapping() )
            trackingParams.put("MAPPING", mEd.identifyMapping().toString());
        FlurryAgentWrapper.logEvent("GAMEPAD_EDITOR_EDIT_JOYSTICK", trackingParams);

        // The holder is notified last, once every change has been applied to the editor.
        mCallback.onFinish();

    }
}
