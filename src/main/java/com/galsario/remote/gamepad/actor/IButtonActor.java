/*
 * Contract for objects that react to a button's press and release and take numeric or object
 * parameters by id.
 */
package com.galsario.remote.gamepad.actor;

import com.galsario.remote.gamepad.profile.dao.ActionInfo;
import com.galsario.remote.gamepad.profile.dao.DeviceInfo;

public interface IButtonActor {

    /**
     * Builds the actor for a profile action under the device's repeat policy.
     */
    public interface Factory {
        public IButtonActor newButtonActor(ActionInfo actionInfo, DeviceInfo.RepeatPolicy repeatPolicy);
    }

    public void setParamf(int id, float value);

    public void setParam(int id, Object value);

    public void onButtonDown();

    public void onButtonUp();
}
