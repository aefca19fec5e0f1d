/*
 * Edits a joystick's size, pad and nub radii, nub motion range, mode and its four direction
 * actions. mTriggerSorter fixes each direction trigger to a slot, from north 0 to west 3.
 * identifyMapping reads the actions into that slot order and looks for a matching predefined
 * mapping, while setMapping writes a mapping's codes back into the actions by the same slots.
 */
package com.galsario.remote.gamepad.editor;

import com.galsario.remote.gamepad.profile.dao.ActionInfo;
import com.galsario.remote.gamepad.profile.dao.DefaultActionInfo;
import com.galsario.remote.gamepad.profile.dao.DefaultJoystickInfo;
import com.galsario.remote.gamepad.profile.dao.EventCode;
import com.galsario.remote.gamepad.profile.dao.JoystickInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditableJoystickInfo extends DefaultJoystickInfo implements JoystickInfoEditor {

  private static final long serialVersionUID = 3502945160005769921L;

  final static HashMap<String, Integer> mTriggerSorter = new HashMap<String, Integer>();
  static {
    mTriggerSorter.put(TRIGGER_NORTH, 0);
    mTriggerSorter.put(TRIGGER_EAST, 1);
    mTriggerSorter.put(TRIGGER_SOUTH, 2);
    mTriggerSorter.put(TRIGGER_WEST, 3);
  }

  public EditableJoystickInfo(JoystickInfo data) {
    super(data);
  }

  public EditableJoystickInfo() {
    super();
  }

  @Override
  public void setSize(int size) {
    nWidth = size;
    nHeight = size;
  }

  @Override
  public void setAppearance(float pad, float nub) {
    pad_radius = pad;
    nub_radius = nub;
  }

  @Override
  public void setNubMotionRange(float min, float max, float touch) {
    nub_movable_min_radius = min;
    nub_movable_max_radius = max;
    touch_valid_radius = touch;
  }

  @Override
  public PredefinedMapping identifyMapping() {
    EventCode[] list = new EventCode[4];
    // Each action's slot comes from its trigger, and the slot takes the code of the action's first
    // event; a direction with no action leaves its slot null.
    for (ActionInfo action : mActionList) {
      String trigger = action.getTrigger();
      EventCode code = action.getEvents()[0].eCode;
      int index = mTriggerSorter.get(trigger);
      list[index] = code;
    }

    // Mappings are tried in declaration order and the first exact four-code match wins; DPAD is
    // returned when none matches.
    PredefinedMapping current = PredefinedMapping.DPAD;
    Loop: for (PredefinedMapping m : PredefinedMapping.values()) {
      EventCode[] pattern = m.codes;
      if (pattern.length != list.length) {
        continue;
      }

      boolean match = true;
      int len = list.length;
      for (int i = 0; i < len; ++i) {
        if (pattern[i] == list[i]) {
          continue;
        }

        match = false;
        break;
      }

      if (match) {
        current = m;
        break Loop;
      }
    }

    return current;
  }

  @Override
  protected List<ActionInfo> fromActionList(List<ActionInfo> src) {
    // Returns a mutable ArrayList, which setMapping's clear and add rely on. DefaultActionInfo
    // items are kept as the same objects, and other actions are copied.
    ArrayList<ActionInfo> actions = new ArrayList<ActionInfo>();
    for (ActionInfo item : src) {
      DefaultActionInfo ed;
      if (item instanceof DefaultActionInfo) {
        ed = (DefaultActionInfo) item;
      }
      else {
        ed = new DefaultActionInfo(item);
      }
      actions.add(ed);
    }
    return actions;
  }

  @Override
  public void setMapping(PredefinedMapping m) {
    List<ActionInfo> actions = getActionList();
    // Any list not holding exactly four actions is rebuilt with one action per direction and a
    // null first event. HashMap key order doesn't matter, because slots are looked up by trigger.
    if (actions.size() != mTriggerSorter.keySet().size()) {
      actions.clear();

      for (String trigger : mTriggerSorter.keySet()) {
        actions.add(new DefaultActionInfo(trigger, (ActionInfo.Event) null));
      }
    }

    EventCode[] codes = m.codes;
    for (ActionInfo action : mActionList) {
      int ix = mTriggerSorter.get(action.getTrigger());
      // An event that already carries the right code is kept, so only changed directions get a new
      // event.
      if (action.getEvents()[0] == null || action.getEvents()[0].eCode != codes[ix]) {
        action.getEvents()[0] = new ActionInfo.Event(codes[ix]);
      }
    }
  }

  @Override
  public void setMode(JoystickMode mode) {
    eMode = mode;
  }

  @Override
  public JoystickInfo getJoystickInfo() {
    return this;
  }

}
