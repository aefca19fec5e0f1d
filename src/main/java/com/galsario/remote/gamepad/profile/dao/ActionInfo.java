/*
 * A serializable action: a trigger string plus an ordered array of events, each an EventCode with
 * two long arguments.
 */
package com.galsario.remote.gamepad.profile.dao;

import java.io.Serializable;

public interface ActionInfo extends Serializable {
	String getTrigger();
	Event[] getEvents();
	
	public static class Event implements Serializable
	{
		private static final long	serialVersionUID	= 1;
		public final EventCode eCode;
		public final long data1;
		public final long data2;

		public Event(EventCode code, long d1, long d2)
		{
			this.eCode = code;
			this.data1 = d1;
			this.data2 = d2;
		}
	    /**
	     * Both data values default to zero.
	     */
	    public Event(EventCode code)
	    {
	    	this.eCode = code;
	        this.data1 = 0;
	        this.data2 = 0;
	    }
	}
}
