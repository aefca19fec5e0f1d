/*
 * Base class for device data holding a repeat policy and a list of actions; the copy constructor
 * duplicates both instead of sharing them.
 */
package com.galsario.remote.gamepad.profile.dao;

import java.util.ArrayList;
import java.util.List;

public abstract class DefaultDeviceInfo implements DeviceInfo {

	private static final long serialVersionUID = 4516071707098631440L;

	public DefaultDeviceInfo() {
		
	}

	public DefaultDeviceInfo(DeviceInfo data) {
		RepeatPolicy r = data.getRepeatPolicy();
		// Copies the values into this object's own policy. The source policy and action list must
		// be non-null.
		setRepeatPolicy(r.eMode, r.nInitialDelay, r.nRepeatDelay);
		mActionList = fromActionList(data.getActionList());
	}
	/**
	 * Protected so subclasses can change how actions are copied; by default each becomes a
	 * DefaultActionInfo.
	 */
	protected List<ActionInfo> fromActionList(List<ActionInfo> src) {
		List<ActionInfo> dest = new ArrayList<ActionInfo>(src.size());
		for(ActionInfo s : src) {
			dest.add(new DefaultActionInfo(s));
		}
		return dest;
		
	}

	@Override
	public List<ActionInfo> getActionList() {
		if(mActionList == null) mActionList = new ArrayList<ActionInfo>();
		return mActionList;
	}
	


	@Override
	public RepeatPolicy getRepeatPolicy() {
		// Returns the live policy, so edits change this object.
		return mRepeat;
	}
	
	public void setRepeatPolicy(RepeatMode eMode, int nInitialDelay, int nRepeatDelay) {
		mRepeat.eMode = eMode;
		mRepeat.nInitialDelay = nInitialDelay;
		mRepeat.nRepeatDelay = nRepeatDelay;
	}
	
	public final RepeatPolicy mRepeat = new RepeatPolicy();		
	public List<ActionInfo> mActionList;
}
