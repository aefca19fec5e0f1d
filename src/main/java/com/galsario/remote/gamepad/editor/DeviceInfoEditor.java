/*
 * Lets an editor set a device's repeat mode, delay and interval.
 */
package com.galsario.remote.gamepad.editor;

import com.galsario.remote.gamepad.profile.dao.DeviceInfo;

public interface DeviceInfoEditor {

  void setRepeatPolicy(DeviceInfo.RepeatMode mode, int delay, int interval);
  
}
