/*
 * Profile data with a title, a name, and lists of widgets, gestures and devices. The copy
 * constructor deep-copies each list, dispatching on each element's interface to the matching
 * Default class. Subclasses can override the protected fromWidget and fromDevice overloads to
 * supply their own copies. The getters create the lists lazily, and the copy constructor fills
 * them through those getters.
 */
package com.galsario.remote.gamepad.profile.dao;

import java.util.ArrayList;
import java.util.List;

public class DefaultProfileInfo implements ProfileInfo {

	private static final long	serialVersionUID	= -7949375996323381396L;
	public DefaultProfileInfo()
	{
	}
	
	protected ButtonInfo fromWidget(ButtonInfo data) {
		return new DefaultButtonInfo(data);
	}
	protected ScrollbarInfo fromWidget(ScrollbarInfo data) {
		return new DefaultScrollbarInfo(data);
	}
	protected JoystickInfo fromWidget(JoystickInfo data) {
		return new DefaultJoystickInfo(data);
	}
	protected GyroscopeInfo fromDevice(GyroscopeInfo data) {
		return new DefaultGyroscopeInfo(data);
	}

	/**
	 * The checks run in this order, so an object implementing both ButtonInfo and JoystickInfo is
	 * copied as a button; any other widget throws IllegalArgumentException.
	 */
	private WidgetInfo copyWidget(WidgetInfo data) {
		WidgetInfo info;
		if(data instanceof ButtonInfo) {
			info = fromWidget((ButtonInfo) data);
		}else if(data instanceof JoystickInfo) {
			info = fromWidget((JoystickInfo) data);
		}else if(data instanceof ScrollbarInfo) {
			info = fromWidget((ScrollbarInfo) data);
		}else {
			throw new IllegalArgumentException("invalid widget: "+data);
		}
		return info;
	}
	
	private DeviceInfo copyDevice(DeviceInfo data) {
		DeviceInfo info;
		if(data instanceof GyroscopeInfo) {
			info = fromDevice((GyroscopeInfo) data);
		}else if(data instanceof GestureInfo) {
			// Gestures always become DefaultGestureInfo, with no overridable hook like fromDevice.
			info = new DefaultGestureInfo((GestureInfo) data);
		}else {
			throw new IllegalArgumentException("invalid device: "+data);
		}
		return info;
	}

	public DefaultProfileInfo(ProfileInfo data) {
		mTitle = data.getTitle();
		mName = data.getName();
		
		List<WidgetInfo> wl = getWidgetList();
		for(WidgetInfo w : data.getWidgetList()) {
			WidgetInfo i = copyWidget(w);
			// A null returned by an overridden fromWidget drops that widget from the copy.
			if(i != null) wl.add(i);
		}
		List<GestureInfo> gl = getGestureList();
		for(GestureInfo w : data.getGestureList()) {
			// A null source list throws here; each gesture is copied through copyDevice.
			gl.add((GestureInfo) copyDevice(w));
		}
		List<DeviceInfo> dl = getDeviceList();
		for(DeviceInfo w : data.getDeviceList()) {
			DeviceInfo i = copyDevice(w);
			if(i != null) 
				dl.add(i);
		}

	}
	


	@Override
	public List<WidgetInfo> getWidgetList() {
		// Created on first access, so a profile built with the no-argument constructor never
		// returns null.
		if(widgets == null) {
			widgets = new ArrayList<WidgetInfo>();
		}
		return widgets;
	}
	@Override
	public List<DeviceInfo> getDeviceList() {
		if(devices == null) {
			devices = new ArrayList<DeviceInfo>();
		}
		return devices;
	}
	@Override
	public List<GestureInfo> getGestureList() {
		if(gestures == null) {
			gestures = new ArrayList<GestureInfo>();
		}
		return gestures;
	}
	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	public String getName() {
		return mName;
	}
	
	public String mTitle;
	public String mName;
	
	public List<WidgetInfo> widgets;
	public List<DeviceInfo> devices;
	public List<GestureInfo> gestures;
}
