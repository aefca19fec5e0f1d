/*
 * Enum-valued style property: the first get converts the looked-up text with Enum.valueOf and
 * caches the result, while set replaces the value without any lookup.
 */
package com.galsario.remote.gamepad.profile.simplexml;

public class StyleableEnum<T extends Enum<T>> extends Styleable {

    private T mValue;
    private final Class<T> mEnumType;

    public StyleableEnum(StyleHolder holder, String key, Class<T> klass) {
        super(holder, key);
        mEnumType = klass;
    }

    public T get() {
        if (mInit) {
            return mValue;
        } else {
            // Throws IllegalArgumentException when the text names no constant of T.
            mValue = Enum.valueOf(mEnumType, findValue());
            mInit = true;
            return mValue;
        }
    }
    public void set(T val) {
        mValue = val;
        mInit = true;
    }
}
