/*
 * Provides the XML wrapper for a scrollbar widget, adding an optional orientation attribute to the
 * widget attributes inherited from WidgetInfoImpl.
 */
package com.galsario.remote.gamepad.profile.simplexml;

import com.galsario.remote.gamepad.profile.dao.DefaultScrollbarInfo;
import com.galsario.remote.gamepad.profile.dao.ScrollbarInfo;

import org.simpleframework.xml.Attribute;

public class ScrollbarInfoImpl extends WidgetInfoImpl<ScrollbarInfo, DefaultScrollbarInfo> implements ScrollbarInfo {

    /**
     * Used for deserializing: one DefaultScrollbarInfo serves as both the data and the editable
     * backing, so values the parser sets feed the getters.
     */
    public ScrollbarInfoImpl() {
        this(new DefaultScrollbarInfo());
    }

    private ScrollbarInfoImpl(DefaultScrollbarInfo editable) {
        this(editable, editable);
    }

    private ScrollbarInfoImpl(ScrollbarInfo data, DefaultScrollbarInfo editable) {
        super(data, editable);
    }

    /**
     * Returns an existing wrapper unchanged. Otherwise it wraps the data with a null editable,
     * which makes WidgetInfoImpl copy the style-backed values up front.
     */
    public static ScrollbarInfo wrap(ScrollbarInfo data) {
        return (data instanceof ScrollbarInfoImpl) ? data : new ScrollbarInfoImpl(data, null);
    }

    @Override
    @Attribute(name = "orientation", required = false)
    public Orientation getOrientation() {
        return mData.getOrientation();
    }
    @Attribute(name = "orientation", required = false)
    public void setOrientation(Orientation value) {
        mEditable.eOrientation = value;
    }
}
