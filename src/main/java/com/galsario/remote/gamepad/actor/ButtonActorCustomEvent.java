/*
 * Button actor that takes an event but ignores every callback.
 */
package com.galsario.remote.gamepad.actor;

import com.galsario.remote.gamepad.profile.dao.ActionInfo;

public class ButtonActorCustomEvent extends NullActor {

    public ButtonActorCustomEvent(ActionInfo.Event ev) {

    }
}
