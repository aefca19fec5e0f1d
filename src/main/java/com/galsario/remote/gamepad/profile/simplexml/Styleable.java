/*
 * Serves as the base for one style-backed property. Its value is either set directly or, on first
 * read, looked up by key through a StyleHolder's styles. Subclasses convert the raw text and
 * manage mInit.
 */
package com.galsario.remote.gamepad.profile.simplexml;

import java.util.List;

public class Styleable {

    public final String mKey;
    private final StyleHolder mHolder;
    private String mRawValue;
    protected boolean mInit;

    protected Styleable(StyleHolder holder, String key) {
        mKey = key;
        mHolder = holder;
    }

    /**
     * Tries getStyle(0), getStyle(1) and so on until one returns null, taking the value from the
     * first style that defines mKey. If no style has the key and nothing was cached earlier, it
     * throws IllegalStateException.
     */
    protected String findValue() {
        int ix = 0;
        for (;;) {
            Style ss = mHolder.getStyle(ix);
            if (ss == null) {
                break;
            }
            String value = ss.get(mKey);
            if (value != null) {
                mRawValue = value;
                break;
            }
            ++ix;
        }
        if (mRawValue == null) {
            throw new IllegalStateException("value not found: "+mKey);
        } else {
            return mRawValue;
        }
    }

    /**
     * Supplies the ordered styles to search, with getStyle returning null past the last one.
     */
    public interface StyleHolder {
        public void setStyleSheet(List<Style> ss);
        public Style getStyle(int ix);
    }
}
