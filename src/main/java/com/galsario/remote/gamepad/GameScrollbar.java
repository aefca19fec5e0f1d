/*
 * A wheel widget placed from ScrollbarInfo that reports each value change to one button actor as a
 * parameter followed by a tap.
 */
package com.galsario.remote.gamepad;

import android.content.Context;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.RelativeLayout;

import com.galsario.remote.gamepad.actor.IButtonActor;
import com.galsario.remote.gamepad.profile.dao.ScrollbarInfo;
import com.galsario.remote.scrollbar.OnWheelChangedListener;
import com.galsario.remote.scrollbar.WheelView;

public class GameScrollbar extends WheelView implements 
		IGamepadDevice, OnWheelChangedListener {
	private final IButtonActor mActor;
	
	public GameScrollbar(Context context, ScrollbarInfo info, IButtonActor.Factory factory) {
		super(context);
		// These sizes are replaced by dp-scaled ones inside initWidgetLayout.
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(info.getWidth(), info.getHeight());
		GamepadUtil.initWidgetLayout(layoutParams, info);
		setLayoutParams(layoutParams);
		setInterpolator(new AnticipateOvershootInterpolator());
		// Only the first action is bound, so the info needs at least one.
		mActor = factory.newButtonActor(info.getActionList().get(0), info.getRepeatPolicy());
		setOrientation(info.getOrientation());
		setWidthAndHeight(info.getWidth(), info.getHeight());
		setChangingListener(this);
	}
	
	@Override
	public void onGamepadStart(IGamepadContext context) {
	}	

	@Override
	public void onGamepadStop(IGamepadContext context) {
	}

	@Override
	public View getDeviceView() {
		return this;
	}

	@Override
	public void onChanged(WheelView scrollBar, int newValue) {
		// Each change sends the new value as parameter 0, then a down and an up, so every step is
		// a separate tap.
		mActor.setParamf(0, newValue);
		mActor.onButtonDown();
		mActor.onButtonUp();
	}
}
