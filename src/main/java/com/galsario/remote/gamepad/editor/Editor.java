/*
 * Runs an on-screen gamepad layout editor laid over the host root view: a top bar with a name
 * field and ok, cancel, delete and help buttons, an add button, widget views and a gesture bar,
 * all hidden until show. bindProfile creates a view for each button and joystick widget. Saving
 * builds a new profile from those views, the gesture list and the typed title for the callback's
 * commit, while cancel and delete only notify the callback. Each of these clears the widget views
 * and hides the overlay, and instance-state saving snapshots the in-progress profile for a later
 * rebind.
 */
package com.galsario.remote.gamepad.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galsario.remote.flurry.FlurryAgentWrapper;
import com.galsario.remote.gamepad.dialog.GamepadEditorHelpDialog;
import com.galsario.remote.gamepad.profile.dao.ProfileInfo;
import com.galsario.remote.gamepad.profile.dao.WidgetInfo;
import com.galsario.remote.pad.thd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Editor implements View.OnClickListener {
  private static final boolean DEBUG = false;
  private static final String TAG = "Gamepad";

  private final Context mContext;
  private final FrameLayout mRootView;
  private final EditorBackgroundView mEditorBackground;
  private final LinearLayout mEditorBar;
  private final EditorButtonAdd mEditorButtonAdd;
  private final Handler mHandler;
  private final EditorGestureBar mGestureBar;
  private final EditText mEditText;

  /**
   * Editor views for the bound widgets. finishEdit and onSaveInstanceState read widget data back
   * from these, and clearContent empties the list.
   */
  private List<EditorWidget> mWidgets = new ArrayList<EditorWidget>();

  /**
   * Profile last bound. It is the base copied by finishEdit and onSaveInstanceState, and it is
   * null after clearContent.
   */
  private ProfileInfo mCurrentProfileInfo;
  private boolean mCurrentProfileBuiltIn;
  private EditorCallback mEditorCallback;
  private final Vibrator mVibrator;

  // EditorCallback

  public interface EditorCallback {
    /**
     * commit receives the edited profile; cancel, delete and onShow carry no data and follow the
     * matching editor action.
     */
    public void commit(EditableProfileInfo profile);

    public void cancel();

    public void onShow();

    public void delete();
  }

  private View.OnTouchListener mEditorBarTouchListener = new View.OnTouchListener() {
    // Consumes every touch it gets by returning true, and moves focus off the name field to the
    // background, which hides the keyboard through the field's focus listener. The null check
    // covers touches that arrive before mEditText is assigned later in the constructor.
    public boolean onTouch(View v, MotionEvent event) {
      if (mEditText != null && mEditText.hasFocus()) {
        mEditText.clearFocus();
        mEditorBackground.requestFocus();
      }
      return true;
    }
  };

  public Editor(Context context, FrameLayout rootView, EditorCallback editorCallback, Handler handler) {
    mContext = context;
    mRootView = rootView;
    mEditorCallback = editorCallback;
    mHandler = handler;

    // EditorBar
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mEditorBar = (LinearLayout) inflater.inflate(R.layout.gamepad_editor_bar, null);
    mEditorBar.setOnTouchListener(mEditorBarTouchListener);
    // Layout for the bar inside the background view, at full width and pinned to its top.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

    // EditorBackground
    mEditorBackground = new EditorBackgroundView(context);
    mEditorBackground.addView(mEditorBar, params);

    // EditorButtonAdd
    mEditorButtonAdd = new EditorButtonAdd(context, this);
    mEditorButtonAdd.setParentView(mEditorBackground);
    mEditorBackground.addView(mEditorButtonAdd, mEditorButtonAdd.getLayoutParams());

    // RootView
    mRootView.addView(mEditorBackground, mEditorBackground.getLayoutParams());
    // The overlay is attached hidden; show makes it visible.
    hide();

    // EditorBar - Button listener
    ImageView button;

    button = (ImageView) mEditorBar.findViewById(R.id.editor_ok);
    button.setOnClickListener(this);

    button = (ImageView) mEditorBar.findViewById(R.id.editor_cancel);
    button.setOnClickListener(this);

    button = (ImageView) mEditorBar.findViewById(R.id.editor_delete);
    button.setOnClickListener(this);

    button = (ImageView) mEditorBar.findViewById(R.id.editor_help);
    button.setOnClickListener(this);

    mEditText = (EditText) mEditorBar.findViewById(R.id.editor_name);
    // While the name field has focus, the background uses the bar listener, so a tap anywhere only
    // ends the name edit instead of reaching the widgets. When focus leaves, the background's own
    // handling resumes and the soft keyboard is hidden.
    mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          mEditorBackground.setOnTouchListener(mEditorBarTouchListener);
        } else {
          mEditorBackground.resumeOnTouchListener();
          InputMethodManager inputmgr = (InputMethodManager) mContext
              .getSystemService(Context.INPUT_METHOD_SERVICE);
          inputmgr.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
      }
    });

    // GestureBar
    mGestureBar = new EditorGestureBar(context, mEditorBackground);

    mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
  }

  // Profile

  public void bindProfile(ProfileInfo profileInfo, boolean isBuiltIn) {
    mCurrentProfileInfo = profileInfo;
    mCurrentProfileBuiltIn = isBuiltIn;
    // Built-in profiles start with an empty name field, so saving one gives it no title unless the
    // user types one.
    if (!isBuiltIn)
      mEditText.setText(profileInfo.getTitle());
    else
      mEditText.setText(null);

    // Only button and joystick widgets get editor views. Views are added to any already present,
    // so a second bind without clearContent in between shows widgets twice.
    List<WidgetInfo> widgets = profileInfo.getWidgetList();
    for (WidgetInfo item : widgets) {
      switch (item.getDeviceType()) {
        case BUTTON:
        case JOYSTICK:
          addWidgetView(item);
          break;
        default:
          break;
      }
    }
    mGestureBar.setGesture(profileInfo.getGestureList());
  }

  public void addWidgetInfo(WidgetInfo item) {
    addWidgetView(item);
  }

  private void addWidgetView(WidgetInfo item) {
    // Each view is added both to the background view, which is also passed to its constructor, and
    // to mWidgets; deleteWidget and clearContent remove it from both.
    EditorWidget widget = new EditorWidget(mContext, mEditorBackground, null /* no attr set */);
    widget.setWidgetInfo(item);
    mWidgets.add(widget);

    ViewGroup.LayoutParams param = widget.getLayoutParams();
    mEditorBackground.addView(widget, param);
  }

  public void deleteWidget(EditorWidget item) {
    mEditorBackground.removeView(item);
    mWidgets.remove(item);
  }

  // Bar
  @Override
  public void onClick(View v) {
    // Ok saves at once, while cancel and delete act only after the user confirms in a dialog. Help
    // opens the help dialog bound with KEY_CHKBOX_SHOW set to false.
    int id = v.getId();
    switch (id) {
      case R.id.editor_ok: {
        finishEdit();

        //* Flurry: save profile
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("ACTION", "SAVE");
        FlurryAgentWrapper.logEvent("GAMEPAD_PROFILE_ACTION", parameters);
        break;
      }
      case R.id.editor_cancel: {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                                  .setIcon(R.drawable.ic_dialog_alert_holo_light)
                                  .setTitle(R.string.gamepad_editor_cancel_dlg_title)
                                  .setMessage(R.string.gamepad_editor_cancel_dlg_content)
                                  .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                      cancelEdit();

                                      //* Flurry: cancel changes
                                      HashMap<String, String> parameters = new HashMap<String, String>();
                                      parameters.put("ACTION", "CANCEL");
                                      FlurryAgentWrapper.logEvent("GAMEPAD_PROFILE_ACTION", parameters);
                                    }
                                  })
                                  .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                      //* No extra handling for cancel button
                                    }
                                  });

        AlertDialog cancelDialog = builder.create();
        cancelDialog.show();

        break;
      }
      case R.id.editor_help: {
        Bundle data = new Bundle();
        data.putBoolean(GamepadEditorHelpDialog.KEY_CHKBOX_SHOW, false);
        GamepadEditorHelpDialog dlg = new GamepadEditorHelpDialog(mContext);
        dlg.bind(data);
        dlg.show();
        break;
      }
      case R.id.editor_delete: {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                                  .setIcon(R.drawable.ic_dialog_alert_holo_light)
                                  .setTitle(R.string.gamepad_editor_delete_dlg_title)
                                  .setMessage(R.string.gamepad_editor_delete_dlg_content)
                                  .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                      deleteCurrent();

                                      // FLURRY: Delete profile
                                      HashMap<String, String> parameters = new HashMap<String, String>();
                                      parameters.put("ACTION", "DELETE");
                                      FlurryAgentWrapper.logEvent("GAMEPAD_PROFILE_ACTION", parameters);
                                    }
                                  })
                                  .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                      //* No extra handling for cancel button
                                    }
                                  });

        AlertDialog deleteDialog = builder.create();
        deleteDialog.show();
        break;
      }
      default:
        break;
    }

    // Runs for every click, handled or not: the keyboard is hidden and the device vibrates for 20
    // milliseconds.
    InputMethodManager inputmgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    inputmgr.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

    mVibrator.vibrate(20); // milliseconds
  }

  /**
   * Returns true only while the editor is shown, after opening a dialog whose ok saves the edits
   * and whose cancel discards them.
   */
  public boolean onBackPressed() {
    boolean handle = false;
    if (isShown()) {
      handle = true;

      AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
          .setIcon(R.drawable.ic_dialog_alert_holo_light)
          .setTitle(R.string.gamepad_editor_save_dlg_title)
          .setMessage(R.string.gamepad_editor_save_dlg_content)
          .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              finishEdit();

              //* Flurry: save profile
              HashMap<String, String> parameters = new HashMap<String, String>();
              parameters.put("ACTION", "BACK");
              FlurryAgentWrapper.logEvent("GAMEPAD_PROFILE_ACTION", parameters);
            }
          })
          .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              cancelEdit();
            }
          });
      AlertDialog saveDialog = builder.create();
      saveDialog.show();
    }
    return handle;
  }

  private void finishEdit() {
    // Must run before clearContent, which nulls mCurrentProfileInfo.
    EditableProfileInfo result = new EditableProfileInfo(mCurrentProfileInfo);
    
    //XXX remove all properties
    result.setTitle(null);
    result.setName(null);
    
    // Widget data comes from the editor views rather than from the bound profile.
    for (EditorWidget widget : mWidgets) {
      result.addWidget(widget.getWidgetInfo());
    }

    clearContent();
    
    // Read after clearContent, which leaves the gesture bar untouched.
    result.gestures = mGestureBar.getGestureList();

    String title = mEditText.getText().toString();
    if (!TextUtils.isEmpty(title)) {
      result.setTitle(title);
    }

    // The callback receives the result before the overlay is hidden.
    mEditorCallback.commit(result);
    hide();
  }

  private void cancelEdit() {
    clearContent();

    mEditorCallback.cancel();
    this.hide();
  }

  private void deleteCurrent() {
      clearContent();

      mEditorCallback.delete();
      this.hide();
  }

  /**
   * Removes each editor view from the background and forgets the profile. The gesture bar and name
   * field keep their contents until the next bind.
   */
  private void clearContent() {
    for (EditorWidget widget : mWidgets) {
      mEditorBackground.removeView(widget);
    }

    mWidgets.clear();

    mCurrentProfileInfo = null;
  }

  // View
  public void show() {
    // bringToFront keeps the overlay above sibling views added to the root after it.
    mEditorBackground.setVisibility(View.VISIBLE);
    mEditorBackground.bringToFront();

    // The help dialog pops up on its own only when isNeedAutoPopupDlg says so. The callback's
    // onShow runs after focus moves to the background.
    if (GamepadEditorHelpDialog.isNeedAutoPopupDlg(mContext)) {
      new GamepadEditorHelpDialog(mContext).show();
    }
    mEditorBackground.requestFocus();
    mEditorCallback.onShow();
  }

  public void hide() {
    mEditorBackground.setVisibility(View.GONE);
  }

  /**
   * View.isShown is true only while the overlay and all its ancestors are visible and it is
   * attached to a window.
   */
  public boolean isShown() {
    return mEditorBackground.isShown();
  }

  /**
   * Saves a copy of the bound profile with the current widget views and gestures, so unsaved edits
   * survive. Nothing is written under that key when no profile is bound.
   */
  public void onSaveInstanceState(Bundle outState) {
    if (mCurrentProfileInfo != null) {
      EditableProfileInfo profileInfo;
      profileInfo = new EditableProfileInfo(mCurrentProfileInfo);
      for (EditorWidget widget : mWidgets) {
        profileInfo.addWidget(widget.getWidgetInfo());
      }

      profileInfo.gestures = mGestureBar.getGestureList();

      outState.putSerializable("mCurrentProfileInfo", profileInfo);
    }
    // These keys must match the ones read in onRestoreInstanceState.
    outState.putBoolean("isShown", isShown());
    outState.putBoolean("mCurrentProfileBuiltIn", mCurrentProfileBuiltIn);
  }

  public void onRestoreInstanceState(Bundle savedInstanceState) {
    // show runs before the rebind, so onShow and any help popup happen before the widget views
    // return.
    if (savedInstanceState.getBoolean("isShown", false)) {
      show();
    }
    // A missing key yields null here and skips the rebind. The restored snapshot already holds the
    // edited widgets and gestures.
    mCurrentProfileInfo = (ProfileInfo) savedInstanceState.getSerializable("mCurrentProfileInfo");
    mCurrentProfileBuiltIn = savedInstanceState.getBoolean("mCurrentProfileBuiltIn");
    if (mCurrentProfileInfo != null) {
      bindProfile(mCurrentProfileInfo, mCurrentProfileBuiltIn);
    }
  }

}
