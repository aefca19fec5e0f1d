/*
 * Declares the editing operations on a gamepad button: its primary event and modifier codes, the
 * transition that fires it, toggle mode, size, icon, and background and foreground skins, plus
 * access to the edited button data.
 */
package com.galsario.remote.gamepad.editor;

import com.galsario.remote.gamepad.profile.dao.ActionInfo;
import com.galsario.remote.gamepad.profile.dao.ButtonInfo;
import com.galsario.remote.gamepad.profile.dao.EventCode;

public interface ButtonInfoEditor extends WidgetInfoEditor {
  public ActionInfo.Event getPrimaryEvent();
  public void setModifier(EventCode code, boolean b);
  public boolean hasModifier(EventCode code);
  public void setTriggeringTransition(ButtonInfo.Transition tr);
  public ButtonInfo.Transition getTriggeringTransition();
  public void setToggle(boolean b);
  /**
   * In EditableButtonInfo, the trigger, events and backgrounds set through this interface reach
   * the stored button data only when flush runs.
   */
  public void flush();
  public void setSize(int value);
  public void setDefaultIcon(String key);
  public void setDefaultBackground(String up, String down);
  public void setToggleBackground(String up, String down);
  public void setForeground(String value);
  public ButtonInfo getButtonInfo();
}
