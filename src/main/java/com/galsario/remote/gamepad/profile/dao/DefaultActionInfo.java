/*
 * Mutable ActionInfo with public fields. The copy constructor clones the event array but shares
 * the Event objects, whose fields are final.
 */
package com.galsario.remote.gamepad.profile.dao;

public class DefaultActionInfo implements ActionInfo {

	private static final long serialVersionUID = -1956676730028335576L;
	public DefaultActionInfo()
	{
	}
	public DefaultActionInfo(String trigger, Event...events) {
		this.mTrigger = trigger;
		// The varargs array is stored as given, not copied.
		this.mEventList = events;
	}
	public DefaultActionInfo(ActionInfo action) {
		mTrigger = action.getTrigger();
		mEventList = action.getEvents().clone();
	}

	@Override
	public String getTrigger() {
		return mTrigger;
	}

	@Override
	public Event[] getEvents() {
		// A null array becomes an empty one; the live field is returned, not a copy.
		if(mEventList == null) mEventList = new Event[0];
		return mEventList;
	}

	public String mTrigger;
	public Event[] mEventList;

}
