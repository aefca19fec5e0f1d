/*
 * Holds a named set of string properties forming one style. In XML it has a name attribute plus
 * inline prop entries, each keyed by a name attribute.
 */
package com.galsario.remote.gamepad.profile.simplexml;

import java.util.HashMap;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementMap;

public class Style implements Cloneable {

    private String mName;

    @ElementMap(key="name", attribute = true, inline = true, entry = "prop", value = "value")
    private HashMap<String, String> mValues;

    @Attribute(name = "name")
    public String getName() {
        return mName;
    }

    @Attribute(name = "name")
    public void setName(String name) {
        // A name containing a space throws IllegalArgumentException; a null name throws
        // NullPointerException from contains.
        if (name.contains(" ")) {
            throw new IllegalArgumentException("invalid style name: '"+name+"'");
        }
        mName = name;
    }

    public void put(String key, String value) {
        // The map is created on the first put, so for a style with no values get returns null.
        if (mValues == null) {
            mValues = new HashMap<String, String>();
        }
        mValues.put(key, value);
    }
    /**
     * Stores the value as decimal text, e.g. 64 becomes "64", which StyleableInteger parses back.
     */
    public void putInt(String key, int value) {
        put(key, Integer.toString(value));
    }
    /**
     * Stores toString(), but StyleableEnum reads the text back with Enum.valueOf, which matches
     * constant names. The round trip therefore holds only while toString returns the name.
     */
    public void putEnum(String key, Enum<?> value) {
        put(key, value.toString());
    }
    public String get(String key) {
        return mValues == null ? null : mValues.get(key);
    }

    @Override
    public Style clone() {
        Style style = null;
        try {
            style = (Style)super.clone();
        } catch (CloneNotSupportedException e) {
            return style;
        }
        // Copies the map so that puts on the clone leave the original untouched.
        // WidgetInfoImpl.STYLE depends on this when it extends the device defaults.
        style.mValues = mValues == null ? null : (HashMap)mValues.clone();
        return style;
    }
}
