/*
 * Adapts an ActionInfo to Simple XML attributes and inline STActionEvent elements. The no-arg
 * constructor backs the object with a fresh DefaultActionInfo, so the annotated setters fill it
 * and the getters read it back. wrap builds a view over existing data with a null mEditable, so
 * only the getters apply there. Events pass through the EventWrapper subclass, whose annotated
 * constructors let the framework rebuild an event from its code, data1 and data2 attributes.
 */
package com.galsario.remote.gamepad.profile.simplexml;

import com.galsario.remote.gamepad.profile.dao.ActionInfo;
import com.galsario.remote.gamepad.profile.dao.DefaultActionInfo;
import com.galsario.remote.gamepad.profile.dao.EventCode;

import java.util.Arrays;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class ActionInfoImpl implements ActionInfo {
    public static final String LIST_DELIMITER = "|";

    private final ActionInfo mData;
    private final DefaultActionInfo mEditable;

    public ActionInfoImpl() {
        mEditable = new DefaultActionInfo();
        mData = mEditable;
    }

    public ActionInfoImpl(ActionInfo data) {
        mEditable = null;
        mData = data;
    }

    public static ActionInfo wrap(ActionInfo data) {
        return new ActionInfoImpl(data);
    }

    @Override
    @Attribute(name = "trigger", required = false)
    public String getTrigger() {
        return mData.getTrigger();
    }
    
    @Attribute(name = "trigger", required = false)
    public void setTrigger(String action) {
        mEditable.mTrigger = action;
    }

    /*
     *  E L E M E N T   L I S T
     */

    public static class EventWrapper extends Event {

        /**
         * The constructor parameters carry the same attribute names as the getters below, which
         * lets the framework map them; only code is required.
         */
        public EventWrapper(@Attribute(name = "code", required = true) EventCode code,
                            @Attribute(name = "data1", required = false) long data1,
                            @Attribute(name = "data2", required = false) long data2) {
            super(code, data1, data2);
        }

        public EventWrapper(@Attribute(name = "code", required = true) EventCode code) {
            super(code);
        }

        @Attribute(name = "code", required = true)
        public EventCode getEventCode() {
            return eCode;
        }

        @Attribute(name = "data1", required = false)
        public long getData1() {
            return data1;
        }

        @Attribute(name = "data2", required = false)
        public long getData2() {
            return data2;
        }

    }

    @Override
    public Event[] getEvents() {
        // Each call builds a new array of the same length as the source events.
        Event events[] = mData.getEvents();
        Event[] results = new Event[events.length];

        int i = 0;
        for (Event item : events) {
            // The element list is declared with type EventWrapper, so plain events are copied into
            // one; events that are already wrappers are reused as is.
            if (!(item instanceof EventWrapper)) {
                item = new EventWrapper(item.eCode, item.data1, item.data2);
            }
            results[i++] = item;
        }

        return results;
    }

    @ElementList(entry = "STActionEvent", inline = true, type = EventWrapper.class)
    public List<Event> getEventList() {
        Event list[] = getEvents();
        // No events gives null instead of an empty list.
        return (list.length == 0) ? null : Arrays.asList(list);
    }

    @ElementList(entry = "STActionEvent", inline = true, type = EventWrapper.class)
    public void setEventList(List<Event> events) {
        // toArray fills this array because it is sized to the list, so mEditable holds an array
        // rather than the list itself.
        Event[] list = new Event[events.size()];
        mEditable.mEventList = events.toArray(list);
    }

}
