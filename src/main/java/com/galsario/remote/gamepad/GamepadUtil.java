/*
 * Helpers that map profile widget data onto Android layout and back, convert between dp and
 * pixels, and create gamepad devices by info type. initWidgetLayout turns a nine-way LayoutGravity
 * into RelativeLayout rules, margins and a pixel size, while exportWidgetLayout reads those rules
 * back into a WidgetInfoEditor in dp. Both conversions read the current DisplayMetrics and
 * truncate, so a round trip can lose a unit.
 */
package com.galsario.remote.gamepad;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RelativeLayout;

import com.galsario.remote.gamepad.actor.IButtonActor;
import com.galsario.remote.gamepad.editor.WidgetInfoEditor;
import com.galsario.remote.gamepad.profile.dao.ButtonInfo;
import com.galsario.remote.gamepad.profile.dao.DeviceInfo;
import com.galsario.remote.gamepad.profile.dao.GyroscopeInfo;
import com.galsario.remote.gamepad.profile.dao.JoystickInfo;
import com.galsario.remote.gamepad.profile.dao.LayoutGravity;
import com.galsario.remote.gamepad.profile.dao.ScrollbarInfo;
import com.galsario.remote.gamepad.profile.dao.WidgetInfo;
import com.galsario.remote.utils.Common;

import java.util.HashMap;
import java.util.Map;

public class GamepadUtil {
	private static final String TAG = "Gamepad";
	private static final boolean DEBUG = false; 
	/**
	 * Names of RelativeLayout rule indices, used by dumpLayoutParams to make the logged rule list
	 * readable.
	 */
	private static final Map<Integer, String> sLayoutMap = new HashMap<Integer, String>() {
		{
			put(RelativeLayout.LEFT_OF, "LEFT_OF");
			put(RelativeLayout.RIGHT_OF, "RIGHT_OF");
			put(RelativeLayout.ABOVE, "ABOVE");
			put(RelativeLayout.BELOW, "BELOW");
			put(RelativeLayout.CENTER_HORIZONTAL, "CENTER_HORIZONTAL");
			put(RelativeLayout.CENTER_IN_PARENT, "CENTER_IN_PARENT");
			put(RelativeLayout.CENTER_VERTICAL, "CENTER_VERTICAL");
			put(RelativeLayout.ALIGN_BASELINE, "ALIGN_BASELINE");
			put(RelativeLayout.ALIGN_BOTTOM, "ALIGN_BOTTOM");
			put(RelativeLayout.ALIGN_LEFT, "ALIGN_LEFT");
			put(RelativeLayout.ALIGN_PARENT_BOTTOM, "ALIGN_PARENT_BOTTOM");
			put(RelativeLayout.ALIGN_PARENT_LEFT, "ALIGN_PARENT_LEFT");
			put(RelativeLayout.ALIGN_PARENT_RIGHT, "ALIGN_PARENT_RIGHT");
			put(RelativeLayout.ALIGN_PARENT_TOP, "ALIGN_PARENT_TOP");
			put(RelativeLayout.ALIGN_RIGHT, "ALIGN_RIGHT");
			put(RelativeLayout.ALIGN_TOP, "ALIGN_TOP");
		}
	};
	/**
	 * Indexed [vertical][horizontal], where 0, 1 and 2 mean top/left, middle/center and
	 * bottom/right, as computed in exportWidgetLayout.
	 */
	private static final LayoutGravity[][] sGravityMap = {
		{LayoutGravity.LEFT_TOP, LayoutGravity.CENTER_TOP, LayoutGravity.RIGHT_TOP},
		{LayoutGravity.LEFT_MIDDLE, LayoutGravity.CENTER_MIDDLE, LayoutGravity.RIGHT_MIDDLE},
		{LayoutGravity.LEFT_BOTTOM, LayoutGravity.CENTER_BOTTOM, LayoutGravity.RIGHT_BOTTOM}
	};
	
	public static void initWidgetLayout(RelativeLayout.LayoutParams layoutParams, WidgetInfo widgetInfo) {
		
		// Horizontal part: left and right set only their own margin, converted to pixels, and
		// align to that parent edge; center adds no margin.
		switch (widgetInfo.getGravity()) {
			case LEFT_TOP: // fall through!
			case LEFT_MIDDLE: // fall through!
			case LEFT_BOTTOM:
				layoutParams.leftMargin = dpToPx(widgetInfo.getMarginLeft());
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				break;
			case RIGHT_TOP: // fall through!
			case RIGHT_MIDDLE: // fall through!
			case RIGHT_BOTTOM:
				layoutParams.rightMargin = dpToPx(widgetInfo.getMarginRight());
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				break;
			case CENTER_TOP: // fall through!
			case CENTER_MIDDLE: // fall through!
			case CENTER_BOTTOM:
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				break;
		}
		
		// Vertical part, following the same pattern with top, middle and bottom.
		switch (widgetInfo.getGravity()) {
			case LEFT_TOP: // fall through!
			case RIGHT_TOP: // fall through!
			case CENTER_TOP: 
				layoutParams.topMargin = dpToPx(widgetInfo.getMarginTop());
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				break;
			case LEFT_MIDDLE: // fall through!
			case RIGHT_MIDDLE: // fall through!
			case CENTER_MIDDLE:
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				break;
			case LEFT_BOTTOM: // fall through!
			case RIGHT_BOTTOM: // fall through!
			case CENTER_BOTTOM:
				layoutParams.bottomMargin = dpToPx(widgetInfo.getMarginBottom());
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				break;
		}
		// Width and height from the info are taken as dp and replace whatever size the params
		// held.
		layoutParams.height = dpToPx(widgetInfo.getHeight());
		layoutParams.width = dpToPx(widgetInfo.getWidth());
	}
	
	public static WidgetInfo exportWidgetLayout(RelativeLayout.LayoutParams layoutParams, WidgetInfoEditor widgetInfoEditor) {
		
		final int[] rules = layoutParams.getRules();
		
		// Later checks win, so bottom beats middle beats top; with no matching rule the value
		// stays 0, read as top.
		int vertical = 0;
		if (rules[RelativeLayout.ALIGN_PARENT_TOP] == RelativeLayout.TRUE) vertical = 0;
		if (rules[RelativeLayout.CENTER_VERTICAL] == RelativeLayout.TRUE) vertical = 1;
		if (rules[RelativeLayout.ALIGN_PARENT_BOTTOM] == RelativeLayout.TRUE) vertical = 2;
			
		// Same precedence for right, center and left; all four margins and the size are then
		// stored in dp, including margins the chosen gravity does not use.
		int horizontal = 0;
		if (rules[RelativeLayout.ALIGN_PARENT_LEFT] == RelativeLayout.TRUE) horizontal = 0;
		if (rules[RelativeLayout.CENTER_HORIZONTAL] == RelativeLayout.TRUE) horizontal = 1;
		if (rules[RelativeLayout.ALIGN_PARENT_RIGHT] == RelativeLayout.TRUE) horizontal = 2;
		
		// setting gravity
		widgetInfoEditor.setGravity(sGravityMap[vertical][horizontal]);
		
		// settings layouts
		widgetInfoEditor.setLayout(pxToDP(layoutParams.leftMargin), 
				pxToDP(layoutParams.rightMargin),
				pxToDP(layoutParams.topMargin),
				pxToDP(layoutParams.bottomMargin));
		
		// settings size
		widgetInfoEditor.setSize(pxToDP(layoutParams.width), pxToDP(layoutParams.height));

		return widgetInfoEditor.getWidget();
	}

	/**
	 * On DENSITY_TV screens values pass through 1:1; elsewhere dp is scaled by density and
	 * truncated, e.g. 11 dp at density 1.5 is 16.5, giving 16 px.
	 */
	public static int dpToPx(float dp) {
		DisplayMetrics metrics = Common.getDisplayMetrics();
		if(metrics.densityDpi == DisplayMetrics.DENSITY_TV) {
			return (int)dp;
		}
		return (int) (dp * metrics.density);
	}
	
	/**
	 * Inverse of dpToPx with the same TV case; division truncates, so 16 px at density 1.5 gives
	 * 10 dp, not the 11 that produced it.
	 */
	public static int pxToDP(int px) {
		DisplayMetrics metrics = Common.getDisplayMetrics();
		if(metrics.densityDpi == DisplayMetrics.DENSITY_TV) {
			return px;
		}
		return (int) (px / metrics.density);
	}

	/**
	 * Picks the view class by device type and casts info to the matching subclass; other types
	 * throw IllegalArgumentException.
	 */
	public static IGamepadDevice newWidget(Context context, WidgetInfo info, IButtonActor.Factory factory) {
		switch (info.getDeviceType()) {
		case SCROLLBAR: return new GameScrollbar(context,(ScrollbarInfo)info, factory);
		case JOYSTICK: return new JoystickView(context, (JoystickInfo)info, factory);
		case BUTTON: return new GameButton(context, (ButtonInfo)info, factory);
		}
		throw new IllegalArgumentException("unknown widget: " + info.getDeviceType());
	}
	
	/**
	 * Gyroscope is the only non-widget device built here; any other type throws.
	 */
	public static IGamepadDevice newDevice(Context context, DeviceInfo info, IButtonActor.Factory factory) {
		switch (info.getDeviceType()) {
		case GYROSCOPE: return new GameGyroscope(context, (GyroscopeInfo)info, factory);
		default:
			throw new IllegalArgumentException("unknown device: " + info.getDeviceType());
		}
	}
	
	/**
	 * Logs size, margins and the names of rules set to TRUE; a TRUE rule missing from sLayoutMap
	 * is appended as null.
	 */
	private static void dumpLayoutParams(RelativeLayout.LayoutParams layoutParams) {
		StringBuffer rulesBuff = new StringBuffer();
		final int[] rules = layoutParams.getRules();
		for(int i=0; i<rules.length; i++) {
			if (rules[i] == RelativeLayout.TRUE) {
				rulesBuff.append(sLayoutMap.get(i));
				rulesBuff.append(" ");
			}
		}
		Log.v(TAG, "GamepadUtil::" + "dumpLayoutParams"
				+ " width:" + layoutParams.width 
				+ " height:" + layoutParams.height
				+ " leftMargin:" + layoutParams.leftMargin
				+ " rightMargin:" + layoutParams.rightMargin
				+ " topMargin:" + layoutParams.topMargin
				+ " bottomMargin:" + layoutParams.bottomMargin
				+ " layoutParam:" + rulesBuff.toString());
	}
	
	/**
	 * Returns the constant's name, or an empty string if no case matches.
	 */
	private static String dumpLayoutGravity(LayoutGravity gravity) {
		switch(gravity) {
		case LEFT_TOP:
			return "LEFT_TOP";
		case LEFT_MIDDLE:
			return "LEFT_MIDDLE";
		case LEFT_BOTTOM:
			return "LEFT_BOTTOM";
		case RIGHT_TOP:
			return "RIGHT_TOP";
		case RIGHT_MIDDLE:
			return "RIGHT_MIDDLE";
		case RIGHT_BOTTOM:
			return "RIGHT_BOTTOM";
		case CENTER_TOP:
			return "CENTER_TOP";
		case CENTER_MIDDLE:
			return "CENTER_MIDDLE";
		case CENTER_BOTTOM: 
			return "CENTER_BOTTOM";
		}
		return "";
	}
}
