/*
 * Lets the user edit how one touch gesture is mapped: mouse button, trigger position, move mode
 * and sensitivity, all held in the DefaultGestureInfo given to the constructor. onCreate inflates
 * the layout and calls init, which fills three spinners from string arrays, links the sensitivity
 * seek bar with its text field, and preselects every control from the gesture info. show() picks
 * the visible panels by gesture type, and adjustUI, called from the spinner listeners, shows or
 * hides the sensitivity and trigger-position panels by the chosen click and move mode. The Done
 * button's onClick writes the selections back into that same gesture info object and dismisses.
 */
package com.galsario.remote.gamepad.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.galsario.remote.gamepad.profile.dao.DefaultGestureInfo;
import com.galsario.remote.pad.thd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog is its own positive-button listener, so onClick is the only place where edits are
 * committed to the gesture info.
 */
public class GamepadGestureMapDialog extends AlertDialog implements android.content.DialogInterface.OnClickListener
{
  static final String TAG = "Gamepad";
  static final boolean DEBUG = true;

  private View mView = null;

  private Spinner mMouseClickSpinner = null;
  private Spinner mTriggerPositionSpinner = null;
  private Spinner mMoveModeSpinner = null;

  private ArrayAdapter<SpinnerData<MouseClickType>> mMouseClickValueAdapter = null;
  private ArrayAdapter<SpinnerData<TriggerPositionType>> mTriggerPositionValueAdapter = null;
  private ArrayAdapter<SpinnerData<MoveModeType>> mMoveModeValueAdapter = null;

  private SeekBar mSensitivitySeekBar = null;
  private EditText mSensitivityEditText = null;

  /**
   * Holds the caller's object itself, not a copy; onClick assigns its fields directly, so the
   * caller sees the new values after Done.
   */
  private DefaultGestureInfo mGestureInfo = null;

  /**
   * Pairs an enum value with its display label; ArrayAdapter renders each item through toString,
   * which is why toString returns the label rather than the value.
   */
  static class SpinnerData<T>
  {
    private T value;
    private String text;

    protected SpinnerData(T value, String text)
    {
      this.value = value;
      this.text = text;
    }

    @Override
    public String toString()
    {
      return text;
    }

    public T getValue()
    {
      return value;
    }

    public String getText()
    {
      return text;
    }

    public static <T> SpinnerData<T> newInstance(T value, String text)
    {
      return new SpinnerData<T>(value, text);
    }
  }

  public GamepadGestureMapDialog(Context context, DefaultGestureInfo gestureInfo)
  {
    super(context);

    // The context must be an Activity; the cast throws ClassCastException for any other Context.
    setOwnerActivity((Activity) context);

    mGestureInfo = gestureInfo;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    if (DEBUG)
      Log.d(TAG, "GamepadGestureMapDialog::onCreate");

    // Inflated with no parent because AlertDialog attaches it through setView.
    mView = getLayoutInflater().inflate(R.layout.gamepad_gesture_map_dialog, null);

    setView(mView);

    setTitle(R.string.gamepad_editor_gesture_dlg_map_title);

    mMouseClickSpinner = (Spinner) mView.findViewById(R.id.gamepad_gesture_mouse_click_spinner);
    mTriggerPositionSpinner = (Spinner) mView.findViewById(R.id.gamepad_gesture_trigger_position_spinner);
    mMoveModeSpinner = (Spinner) mView.findViewById(R.id.gamepad_gesture_move_mode_spinner);

    mSensitivitySeekBar = (SeekBar) mView.findViewById(R.id.gamepad_gesture_sensitivity_seekbar);
    mSensitivityEditText = (EditText) mView.findViewById(R.id.gamepad_gesture_sensitivity_edittext);

    // init must run before super.onCreate: AlertDialog builds its content, including the custom
    // view and the positive button, from what was set before that call.
    init();

    super.onCreate(savedInstanceState);
  }

  /**
   * Ordinals are used as spinner positions in initAdapter, so the constant order must match the
   * order in which items are added to the list.
   */
  public enum MouseClickType
  {
    LEFT,
    MIDDLE,
    RIGHT,
    NONE
  };

  /**
   * Both this enum and MoveModeType are added to their lists in declaration order, so each ordinal
   * equals its spinner position.
   */
  public enum TriggerPositionType
  {
    CURSOR,
    TOUCH
  };

  public enum MoveModeType
  {
    MOVE,
    MOVEREL,
    MOVERELEX
  };

  /**
   * Only the two drag types get a NONE click option and the move-mode panel; the three tap and
   * long-press types get the trigger-position panel instead.
   */
  public enum GestureType
  {
    ONE_FINGER_TAP,
    ONE_FINGER_LONGPRESS,
    ONE_FINGER_DRAG,
    TWO_FINGER_TAP,
    TWO_FINGER_DRAG,
  };

  private void initAdapter()
  {
    List<SpinnerData<MouseClickType>> mouseClickDataList = new ArrayList<SpinnerData<MouseClickType>>();

    String[] mouseClickStrings = getContext().getResources().getStringArray(R.array.gamepad_editor_gesture_dlg_mouse_click_texts);

    // Only drag gestures offer NONE, and it goes first, making the list NONE, LEFT, MIDDLE, RIGHT;
    // the selection code below relies on that shift.
    if ((mGestureInfo.getType() == GestureType.ONE_FINGER_DRAG) || (mGestureInfo.getType() == GestureType.TWO_FINGER_DRAG))
    {
      mouseClickDataList.add(SpinnerData.newInstance(MouseClickType.NONE, mouseClickStrings[3]));
    }

    mouseClickDataList.add(SpinnerData.newInstance(MouseClickType.LEFT, mouseClickStrings[0]));
    mouseClickDataList.add(SpinnerData.newInstance(MouseClickType.MIDDLE, mouseClickStrings[1]));
    mouseClickDataList.add(SpinnerData.newInstance(MouseClickType.RIGHT, mouseClickStrings[2]));

    mMouseClickValueAdapter = new ArrayAdapter<SpinnerData<MouseClickType>>(getContext(), android.R.layout.simple_spinner_item, mouseClickDataList);
    mMouseClickValueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    List<SpinnerData<TriggerPositionType>> triggerPositionDataList = new ArrayList<SpinnerData<TriggerPositionType>>();

    String[] triggerPositionStrings = getContext().getResources().getStringArray(R.array.gamepad_editor_gesture_dlg_trigger_position_texts);

    triggerPositionDataList.add(SpinnerData.newInstance(TriggerPositionType.CURSOR, triggerPositionStrings[0]));
    triggerPositionDataList.add(SpinnerData.newInstance(TriggerPositionType.TOUCH, triggerPositionStrings[1]));

    mTriggerPositionValueAdapter = new ArrayAdapter<SpinnerData<TriggerPositionType>>(getContext(), android.R.layout.simple_spinner_item, triggerPositionDataList);
    mTriggerPositionValueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    List<SpinnerData<MoveModeType>> moveModeDataList = new ArrayList<SpinnerData<MoveModeType>>();

    String[] moveModeStrings = getContext().getResources().getStringArray(R.array.gamepad_editor_gesture_dlg_move_mode_texts);

    moveModeDataList.add(SpinnerData.newInstance(MoveModeType.MOVE, moveModeStrings[0]));
    moveModeDataList.add(SpinnerData.newInstance(MoveModeType.MOVEREL, moveModeStrings[1]));
    moveModeDataList.add(SpinnerData.newInstance(MoveModeType.MOVERELEX, moveModeStrings[2]));

    mMoveModeValueAdapter = new ArrayAdapter<SpinnerData<MoveModeType>>(getContext(), android.R.layout.simple_spinner_item, moveModeDataList);
    mMoveModeValueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    mMouseClickSpinner.setAdapter(mMouseClickValueAdapter);
    mTriggerPositionSpinner.setAdapter(mTriggerPositionValueAdapter);
    mMoveModeSpinner.setAdapter(mMoveModeValueAdapter);

    mMouseClickSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
        // For tap gestures a change of click button does not re-run adjustUI.
        if ((mGestureInfo.getType() == GestureType.ONE_FINGER_DRAG) || (mGestureInfo.getType() == GestureType.TWO_FINGER_DRAG))
        {
          adjustUI();
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent)
      {
      }
    });

    mMoveModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
        // Runs for every gesture type, even when the move-mode panel is hidden; Spinner also
        // reports its initial selection after layout, so adjustUI runs once without user input.
        adjustUI();
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent)
      {
      }
    });

    mSensitivitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
      {
        // Mirrors the bar into the text field; setText triggers onTextChanged, which calls
        // setProgress with the same value, and since ProgressBar ignores an unchanged value the
        // exchange stops there.
        mSensitivityEditText.setText(String.valueOf(progress));
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar)
      {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar)
      {
      }
    });

    mSensitivityEditText.addTextChangedListener(new TextWatcher()
    {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        // Empty text reads as 0, so clearing the field moves the bar to 0 and the bar listener
        // writes "0" back; setProgress also clamps to the bar's range, and the clamped number is
        // then written back into the field.
        int sensitivity = TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s.toString());

        mSensitivitySeekBar.setProgress(sensitivity);

        Editable text = mSensitivityEditText.getText();
        int len = text.length();
        // Puts the cursor after the last digit after each change, including replacements made by
        // the seek bar listener.
        Selection.setSelection(text, len);
      }

      @Override
      public void afterTextChanged(Editable s)
      {
      }
    });

    // Example: for a drag gesture LEFT (ordinal 0) maps to (0+1)%4 = 1 and NONE (ordinal 3) to
    // (3+1)%4 = 0.
    int index = mGestureInfo.getMouseClick().ordinal();

    if ((mGestureInfo.getType() == GestureType.ONE_FINGER_DRAG) || (mGestureInfo.getType() == GestureType.TWO_FINGER_DRAG))
    {
      // Drag gestures list NONE first, so the positions are shifted by one
      mMouseClickSpinner.setSelection((index + 1) % 4);
    }
    else
    {
      // Tap gestures have no NONE entry, so positions 0 to 2 equal the ordinals of LEFT, MIDDLE
      // and RIGHT.
      mMouseClickSpinner.setSelection(index);
    }

    index = mGestureInfo.getTriggerPosition().ordinal();
    mTriggerPositionSpinner.setSelection(index);

    index = mGestureInfo.getMoveMode().ordinal();
    mMoveModeSpinner.setSelection(index);

    int seekValue = mGestureInfo.getSensitivity();
    // If the stored value differs from the bar's current progress, the bar listener fills the text
    // field with it.
    mSensitivitySeekBar.setProgress(seekValue);

    mSensitivitySeekBar.requestFocus();
  }

  /**
   * MOVE hides both the sensitivity and trigger-position panels; MOVEREL and MOVERELEX show
   * sensitivity and show trigger position only when a click button is chosen. For example NONE
   * with MOVEREL shows only sensitivity, while LEFT with MOVEREL shows both.
   */
  private void adjustUI()
  {
    {
      // Both spinners need a selection here, or getValue is called on null; adjustUI is only
      // reached from their selection listeners.
      SpinnerData<MoveModeType> moveModeData = ((SpinnerData<MoveModeType>) mMoveModeSpinner.getSelectedItem());
      SpinnerData<MouseClickType> mouseClickData = ((SpinnerData<MouseClickType>) mMouseClickSpinner.getSelectedItem());

      MouseClickType mouseClick = mouseClickData.getValue();
      MoveModeType moveMode = moveModeData.getValue();

      if (mouseClick == MouseClickType.NONE)
      {
        switch (moveMode)
        {
          case MOVE:
          {
            mView.findViewById(R.id.gamepad_gesture_sensitivity_panel).setVisibility(View.GONE);
            mView.findViewById(R.id.gamepad_gesture_trigger_position_panel).setVisibility(View.GONE);
          }
          break;

          case MOVEREL:
          case MOVERELEX:
          {
            mView.findViewById(R.id.gamepad_gesture_trigger_position_panel).setVisibility(View.GONE);

            mView.findViewById(R.id.gamepad_gesture_sensitivity_panel).setVisibility(View.VISIBLE);

            // Resets the bar to the stored sensitivity every time, so an unsaved slider change is
            // dropped when the click or move mode changes.
            int progress = mGestureInfo.getSensitivity();
            mSensitivitySeekBar.setProgress(progress);
          }
          break;
        }
      }
      else
      {
        switch (moveMode)
        {
          case MOVE:
          {
            mView.findViewById(R.id.gamepad_gesture_sensitivity_panel).setVisibility(View.GONE);
            mView.findViewById(R.id.gamepad_gesture_trigger_position_panel).setVisibility(View.GONE);
          }
          break;

          case MOVEREL:
          case MOVERELEX:
          {
            mView.findViewById(R.id.gamepad_gesture_trigger_position_panel).setVisibility(View.VISIBLE);

            mView.findViewById(R.id.gamepad_gesture_sensitivity_panel).setVisibility(View.VISIBLE);

            int progress = mGestureInfo.getSensitivity();
            mSensitivitySeekBar.setProgress(progress);
          }
          break;
        }
      }
    }
  }

  private void init()
  {
    initAdapter();

    String okMsg = getContext().getResources().getString(R.string.gamepad_editor_gesture_dlg_done);
    // Registers this dialog as the listener, so pressing Done routes to onClick.
    setButton(BUTTON_POSITIVE, okMsg, this);
  }

  /**
   * Copies each selection into mGestureInfo; a spinner with no selected item leaves its field
   * unchanged.
   */
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    if (DEBUG)
      Log.d(TAG, "GamepadGestureMapDialog::onClick() +");

    SpinnerData<MouseClickType> mouseClickData = ((SpinnerData<MouseClickType>) mMouseClickSpinner.getSelectedItem());

    if (mouseClickData != null)
    {
      if (DEBUG)
        Log.d(TAG, "GamepadGestureMapDialog::onClick() mouseClickData.text:" + mouseClickData.getText() + " mouseClickData.value:" + String.valueOf(mouseClickData.getValue()));

      mGestureInfo.mMouseClick = mouseClickData.getValue();
    }

    SpinnerData<TriggerPositionType> triggerPositionData = ((SpinnerData<TriggerPositionType>) mTriggerPositionSpinner.getSelectedItem());

    if (triggerPositionData != null)
    {
      if (DEBUG)
        Log.d(TAG, "GamepadGestureMapDialog::onClick() triggerPositionData.text:" + triggerPositionData.getText() + " triggerPositionData.value:" + String.valueOf(triggerPositionData.getValue()));

      mGestureInfo.mTriggerPosition = triggerPositionData.getValue();
    }

    SpinnerData<MoveModeType> moveModeData = ((SpinnerData<MoveModeType>) mMoveModeSpinner.getSelectedItem());

    if (moveModeData != null)
    {
      if (DEBUG)
        Log.d(TAG, "GamepadGestureMapDialog::onClick() moveModeData.text:" + moveModeData.getText() + " moveModeData.value:" + String.valueOf(moveModeData.getValue()));

      mGestureInfo.mMoveMode = moveModeData.getValue();
    }

    // Sensitivity is stored only when the seek bar itself reports VISIBLE; otherwise the previous
    // value stays.
    if (mSensitivitySeekBar.getVisibility() == View.VISIBLE)
    {
      int seekValue = mSensitivitySeekBar.getProgress();

      if (DEBUG)
        Log.d(TAG, "GamepadGestureMapDialog::onClick() seekValue:" + seekValue);

      mGestureInfo.mSensitivity = seekValue;
    }

    dismiss();
  }

  /**
   * super.show() must come first: on the first show it runs onCreate, which inflates mView and
   * finds the panels used below.
   */
  @Override
  public void show()
  {
    super.show();

    switch (mGestureInfo.getType())
    {
      case ONE_FINGER_TAP:
      case ONE_FINGER_LONGPRESS:
      case TWO_FINGER_TAP:
      {
        mView.findViewById(R.id.gamepad_gesture_trigger_position_panel).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.gamepad_gesture_move_mode_panel).setVisibility(View.GONE);
      }
      break;

      case ONE_FINGER_DRAG:
      case TWO_FINGER_DRAG:
      {
        mView.findViewById(R.id.gamepad_gesture_trigger_position_panel).setVisibility(View.GONE);
        mView.findViewById(R.id.gamepad_gesture_move_mode_panel).setVisibility(View.VISIBLE);
      }
      break;

      default:
        break;
    }
  }
}
