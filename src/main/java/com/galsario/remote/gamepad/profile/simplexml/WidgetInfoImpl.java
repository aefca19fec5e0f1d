/*
 * Provides the XML mapping shared by widgets, layered on DeviceInfoImpl. Visibility and the four
 * margins are read from mData and written into mEditable. Width, height, gravity and the four
 * up/down background and foreground images live in Styleable fields instead. For those, a value
 * set from an XML attribute or copied in the constructor wins; otherwise the first read resolves
 * it by key through this widget's styles. D is the data type read from and E the editable type
 * written to.
 */
package com.galsario.remote.gamepad.profile.simplexml;

import com.galsario.remote.gamepad.profile.dao.DefaultWidgetInfo;
import com.galsario.remote.gamepad.profile.dao.LayoutGravity;
import com.galsario.remote.gamepad.profile.dao.WidgetInfo;

import org.simpleframework.xml.Attribute;

public abstract class WidgetInfoImpl<D extends WidgetInfo, E extends DefaultWidgetInfo> extends DeviceInfoImpl<D, E> implements WidgetInfo {

    /**
     * Each name is both an XML attribute name and a key looked up in styles, so renaming one
     * changes both.
     */
    public static final String ATTR_WIDTH = "width";
    public static final String ATTR_HEIGHT = "height";
    public static final String ATTR_BACKGROUND_UP = "background_up";
    public static final String ATTR_BACKGROUND_DOWN = "background_down";
    public static final String ATTR_FOREGROUND_UP = "foreground_up";
    public static final String ATTR_FOREGROUND_DOWN = "foreground_down";
    public static final String ATTR_GRAVITY = "gravity";

    /**
     * Adds widget defaults to a copy of the device defaults. Because clone copies the map, the
     * additions below never alter DeviceInfoImpl.STYLE.
     */
    static final Style STYLE = DeviceInfoImpl.STYLE.clone();

    /**
     * Passing this as the holder makes every lookup go through this widget's own styles, which
     * means this class is a StyleHolder.
     */
    private final StyleableInteger mWidth = new StyleableInteger(this, ATTR_WIDTH);
    private final StyleableInteger mHeight = new StyleableInteger(this, ATTR_HEIGHT);
    private final StyleableString mBackgroundUp = new StyleableString(this, ATTR_BACKGROUND_UP);
    private final StyleableString mBackgroundDown = new StyleableString(this, ATTR_BACKGROUND_DOWN);
    private final StyleableString mForegroundUp = new StyleableString(this, ATTR_FOREGROUND_UP);
    private final StyleableString mForegroundDown = new StyleableString(this, ATTR_FOREGROUND_DOWN);
    private final StyleableEnum<LayoutGravity> mGravity = new StyleableEnum<>(this, ATTR_GRAVITY, LayoutGravity.class);

    static {
        // Gives each of the seven style-backed keys a default: 64 for width and height, empty
        // image names, and LEFT_TOP gravity.
        STYLE.putInt(ATTR_WIDTH, 64);
        STYLE.putInt(ATTR_HEIGHT, 64);
        STYLE.put(ATTR_BACKGROUND_DOWN, "");
        STYLE.put(ATTR_BACKGROUND_UP, "");
        STYLE.put(ATTR_FOREGROUND_DOWN, "");
        STYLE.put(ATTR_FOREGROUND_UP, "");
        STYLE.putEnum(ATTR_GRAVITY, LayoutGravity.LEFT_TOP);
    }

    /**
     * With no editable backing, the instance wraps existing data, so the style-backed values are
     * copied from it up front and never looked up. With an editable backing, they stay unset until
     * an attribute or a style supplies them.
     */
    public WidgetInfoImpl(D data, E editable) {
        super(data, editable);
        if (editable == null) {
            mWidth.set(data.getWidth());
            mHeight.set(data.getHeight());
            mBackgroundUp.set(data.getBackgroundUp());
            mBackgroundDown.set(data.getBackgroundDown());
            mForegroundUp.set(data.getForegroundUp());
            mForegroundDown.set(data.getForegroundDown());
            mGravity.set(data.getGravity());
        }
    }

    /**
     * Returns the static defaults built above rather than a copy, so any change to them reaches
     * every widget that uses them.
     */
    @Override
    protected Style getDefaultStyle() {
        return STYLE;
    }

    /**
     * Not style-backed: the value is read straight from mData, with no style fallback.
     */
    @Override
    @Attribute(name = "show", required = false)
    public boolean isVisible() {
        return mData.isVisible();
    }
    @Attribute(name = "show", required = false)
    public void setVisible(boolean value) {
        mEditable.bVisible = value;
    }

    @Override
    @Attribute(name = "margin_left", required = false)
    public int getMarginLeft() {
        return mData.getMarginLeft();
    }
    @Attribute(name = "margin_left", required = false)
    public void setMarginLeft(int value) {
        mEditable.nMarginLeft = value;
    }

    @Override
    @Attribute(name = "margin_right", required = false)
    public int getMarginRight() {
        return mData.getMarginRight();
    }
    @Attribute(name = "margin_right", required = false)
    public void setMarginRight(int value) {
        mEditable.nMarginRight = value;
    }

    @Override
    @Attribute(name = "margin_top", required = false)
    public int getMarginTop() {
        return mData.getMarginTop();
    }
    @Attribute(name = "margin_top", required = false)
    public void setMarginTop(int value) {
        mEditable.nMarginTop = value;
    }

    @Override
    @Attribute(name = "margin_bottom", required = false)
    public int getMarginBottom() {
        return mData.getMarginBottom();
    }
    @Attribute(name = "margin_bottom", required = false)
    public void setMarginBottom(int value) {
        mEditable.nMarginBottom = value;
    }

    /**
     * Reads through the Styleable, so an unset width triggers the style lookup and throws
     * IllegalStateException if no style defines it.
     */
    @Override
    @Attribute(name = "width", required = false)
    public int getWidth() {
        return mWidth.get();
    }
    /**
     * Marks the width as set, so later reads skip the styles.
     */
    @Attribute(name = "width", required = false)
    public void setWidth(int width) {
        mWidth.set(width);
    }

    @Override
    @Attribute(name = "height", required = false)
    public int getHeight() {
        return mHeight.get();
    }
    @Attribute(name = "height", required = false)
    public void setHeight(int height) {
        mHeight.set(height);
    }

    /**
     * Gravity text from a style must be a LayoutGravity constant name, e.g. LEFT_TOP.
     */
    @Override
    @Attribute(name = "gravity", required = false)
    public LayoutGravity getGravity() {
        return mGravity.get();
    }
    @Attribute(name = "gravity", required = false)
    public void setGravity(LayoutGravity value) {
        mGravity.set(value);
    }

    /**
     * The four image getters resolve like width. Any non-null style entry counts as found, so the
     * empty defaults come back as they are.
     */
    @Override
    @Attribute(name = ATTR_BACKGROUND_DOWN, required = false)
    public String getBackgroundDown() {
        return mBackgroundDown.get();
    }
    @Attribute(name = ATTR_BACKGROUND_DOWN, required = false)
    public void setBackgroundDown(String v) {
        mBackgroundDown.set(v);
    }

    @Override
    @Attribute(name = ATTR_FOREGROUND_DOWN, required = false)
    public String getForegroundDown() {
        return mForegroundDown.get();
    }
    @Attribute(name = ATTR_FOREGROUND_DOWN, required = false)
    public void setForegroundDown(String v) {
        mForegroundDown.set(v);
    }

    @Override
    @Attribute(name = ATTR_BACKGROUND_UP, required = false)
    public String getBackgroundUp() {
        return mBackgroundUp.get();
    }
    @Attribute(name = ATTR_BACKGROUND_UP, required = false)
    public void setBackgroundUp(String v) {
        mBackgroundUp.set(v);
    }

    @Override
    @Attribute(name = ATTR_FOREGROUND_UP, required = false)
    public String getForegroundUp() {
        return mForegroundUp.get();
    }
    @Attribute(name = ATTR_FOREGROUND_UP, required = false)
    public void setForegroundUp(String v) {
        mForegroundUp.set(v);
    }
}
