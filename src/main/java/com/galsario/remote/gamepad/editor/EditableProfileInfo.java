/*
 * Wraps a copy of a profile so the editor can change its widget list, title and name before
 * committing it; addWidget and removeWidget change the list returned by getWidgetList.
 */
package com.galsario.remote.gamepad.editor;

import com.galsario.remote.gamepad.profile.dao.ButtonInfo;
import com.galsario.remote.gamepad.profile.dao.DefaultProfileInfo;
import com.galsario.remote.gamepad.profile.dao.GyroscopeInfo;
import com.galsario.remote.gamepad.profile.dao.JoystickInfo;
import com.galsario.remote.gamepad.profile.dao.ProfileInfo;
import com.galsario.remote.gamepad.profile.dao.ScrollbarInfo;
import com.galsario.remote.gamepad.profile.dao.WidgetInfo;

public class EditableProfileInfo extends DefaultProfileInfo {
  private static final long serialVersionUID = -3958443131594797999L;

  public EditableProfileInfo(ProfileInfo data) {
    super(data);
  }

  @Override
  protected ButtonInfo fromWidget(ButtonInfo data) {
    return null;
  }

  @Override
  protected JoystickInfo fromWidget(JoystickInfo data) {
    return null;
  }

  @Override
  protected ScrollbarInfo fromWidget(ScrollbarInfo data) {
    return null;
  }

  @Override
  protected GyroscopeInfo fromDevice(GyroscopeInfo data) {
    return null;
  }

  /**
   * List.remove drops only the first entry equal to the item.
   */
  public void removeWidget(WidgetInfo item) {
    getWidgetList().remove(item);
  }

  /**
   * There is no duplicate check, so adding the same widget twice lists it twice.
   */
  public void addWidget(WidgetInfo item) {
    getWidgetList().add(item);
  }

  public void setTitle(String title) {
    mTitle = title;
  }

  public void setName(String name) {
    mName = name;
  }

}
