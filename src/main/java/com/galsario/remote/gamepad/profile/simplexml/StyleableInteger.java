/*
 * Int-valued style property: the looked-up text is parsed once and cached, and set skips the
 * lookup.
 */
package com.galsario.remote.gamepad.profile.simplexml;

public class StyleableInteger extends Styleable {

    private int mValue;

    public StyleableInteger(StyleHolder holder, String key) {
        super(holder, key);
    }

    public int get() {
        if (mInit) {
            return mValue;
        } else {
            // Accepts decimal text only: "64" gives 64, and other text throws
            // NumberFormatException.
            mValue = Integer.parseInt(findValue());
            mInit = true;
            return mValue;
        }
    }
    public void set(int value) {
        mValue = value;
        mInit = true;
    }
}
