/*
 * String-valued style property: the looked-up text is returned as is and cached after the first
 * get, and set skips the lookup.
 */
package com.galsario.remote.gamepad.profile.simplexml;

public class StyleableString extends Styleable {

    private String mValue;

    protected StyleableString(StyleHolder holder, String key) {
        super(holder, key);
    }

    public String get() {
        if (mInit) {
            return mValue;
        } else {
            mInit = true;
            mValue = findValue();
            return mValue;
        }
    }
    public void set(String value) {
        mValue = value;
        mInit = true;
    }
}
