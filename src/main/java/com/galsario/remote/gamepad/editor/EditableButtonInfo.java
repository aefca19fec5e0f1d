/*
 * Adapts a button record for editing by splitting its single action into a primary event plus a
 * set of modifier codes, a trigger transition, and separate default and toggle background pairs.
 * Setters change only this staged state. flush rebuilds the action's trigger and event array and
 * picks the background pair from toggle mode. The action is held both as mAction and as the sole
 * entry of mActionList, so edits to mAction show in the list.
 */
package com.galsario.remote.gamepad.editor;

import com.galsario.remote.gamepad.profile.dao.ActionInfo;
import com.galsario.remote.gamepad.profile.dao.ButtonInfo;
import com.galsario.remote.gamepad.profile.dao.DefaultActionInfo;
import com.galsario.remote.gamepad.profile.dao.DefaultButtonInfo;
import com.galsario.remote.gamepad.profile.dao.EventCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

public class EditableButtonInfo extends DefaultButtonInfo implements ButtonInfoEditor {

  private static final long serialVersionUID = -3657105062199877538L;

  /**
   * Modifier codes, kept in enum declaration order; flush emits them in that order ahead of the
   * primary event.
   */
  private final EnumSet<EventCode> mModifiers = EnumSet.noneOf(EventCode.class);
  private Transition eTriggeringTransition;
  private DefaultActionInfo mAction;
  private ActionInfo.Event mPrimary;

  private String mDefaultBackgroundDown;
  private String mDefaultBackgroundUp;
  private String mToggleBackgroundDown;
  private String mToggleBackgroundUp;

  public EditableButtonInfo() {
    super();
    mAction = new DefaultActionInfo();
    // Arrays.asList gives a fixed-size one-element list backed by mAction.
    mActionList = Arrays.asList((ActionInfo) mAction);
    eTriggeringTransition = null;
  }

  public EditableButtonInfo(ButtonInfo data) {
    super(data);

    // mAction must already be set here. Within this class it is assigned only by the no-arg
    // constructor and by fromActionList, so super(data) has to reach that override.
    ActionInfo.Event[] evlist = mAction.getEvents();

    // The last event is the primary and every earlier one is a modifier: events [a, b, c] give
    // primary c and modifiers {a, b}, and repeated modifier codes collapse to one. A null or empty
    // array leaves the primary null.
    if (evlist != null && evlist.length > 0) {
      mPrimary = evlist[evlist.length - 1];
      for (int i = 0; i < evlist.length - 1; ++i) {
        mModifiers.add(evlist[i].eCode);
      }
    }

    // Any trigger other than null, up or down also leaves the transition null.
    String trigger = mAction.getTrigger();
    if (trigger == null) {
      eTriggeringTransition = null;
    }
    else if (trigger.equals(ButtonInfo.TRIGGER_UP)) {
      eTriggeringTransition = Transition.UP;
    }
    else if (trigger.equals(ButtonInfo.TRIGGER_DOWN)) {
      eTriggeringTransition = Transition.DOWN;
    }

    mDefaultBackgroundDown = getBackgroundDown();
    mDefaultBackgroundUp = getBackgroundUp();
    // Both pairs start as the current backgrounds, so flush keeps them unchanged until one of the
    // background setters runs.
    mToggleBackgroundDown = getBackgroundDown();
    mToggleBackgroundUp = getBackgroundUp();

  }

  public ActionInfo.Event getPrimaryEvent() {
    return mPrimary;
  }

  public void setPrimaryEvent(ActionInfo.Event ev) {
    mPrimary = ev;
  }

  public boolean hasModifier(EventCode ev) {
    return mModifiers.contains(ev);
  }

  public void setModifier(EventCode ev, boolean value) {
    if (value) {
      mModifiers.add(ev);
    }
    else {
      mModifiers.remove(ev);
    }
  }

  public void setTriggeringTransition(Transition tr) {
    eTriggeringTransition = tr;
  }

  @Override
  public void setToggle(boolean b) {
    bToggleMode = b;
  }

  @Override
  public void flush() {
    String trigger;
    if (eTriggeringTransition == null) {
      trigger = null;
    }
    else {
      switch (eTriggeringTransition) {
      case DOWN:
        trigger = TRIGGER_DOWN;
        break;
      case UP:
        trigger = TRIGGER_UP;
        break;
      default:
        trigger = null;
        break;
      }
    }

    mAction.mTrigger = trigger;

    ArrayList<ActionInfo.Event> evlist = new ArrayList<ActionInfo.Event>();
    for (EventCode code : mModifiers) {
      evlist.add(new ActionInfo.Event(code, 0L, 0L));
    }
    // A missing primary throws only after the trigger has been written, so the action's trigger
    // may already have changed.
    if (mPrimary == null) {
      throw new IllegalArgumentException("primary event not set");
    }
    // The primary goes last, so the constructor's split reads this array back into the same
    // primary and modifiers.
    evlist.add(mPrimary);
    mAction.mEventList = evlist.toArray(new ActionInfo.Event[evlist.size()]);

    if (bToggleMode) {
      mBackgroundDown = mToggleBackgroundDown;
      mBackgroundUp = mToggleBackgroundUp;
    }
    else {
      mBackgroundDown = mDefaultBackgroundDown;
      mBackgroundUp = mDefaultBackgroundUp;
    }
  }

  @Override
  protected List<ActionInfo> fromActionList(List<ActionInfo> src) {
    // Only the first source action is kept; an empty list gets a fresh blank action.
    if (src.size() == 0) {
      mAction = new DefaultActionInfo();
    }
    else {
      mAction = new DefaultActionInfo(src.get(0));
    }

    return Arrays.asList((ActionInfo) mAction);
  }

  @Override
  public void setSize(int size) {
    nWidth = size;
    nHeight = size;
  }

  @Override
  public void setDefaultIcon(String icon) {
    mDefaultIcon = icon;
  }

  @Override
  public ButtonInfo getButtonInfo() {
    return this;
  }

  @Override
  public void setDefaultBackground(String up, String down) {
    mDefaultBackgroundDown = down;
    mDefaultBackgroundUp = up;
  }

  @Override
  public void setToggleBackground(String up, String down) {
    mToggleBackgroundDown = down;
    mToggleBackgroundUp = up;
  }

  @Override
  public void setForeground(String skin) {
    mForegroundDown = skin;
    mForegroundUp = skin;
  }

  @Override
  public Transition getTriggeringTransition() {
    return eTriggeringTransition;
  }

}
