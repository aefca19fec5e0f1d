/*
 * Holds a widget's on-screen placement, size, visibility and four skin image names in public
 * fields, on top of the device data that DefaultDeviceInfo keeps. The WidgetInfo getters read
 * these fields, and the WidgetInfoEditor setters write them. The class is abstract, so a concrete
 * widget type must extend it.
 */
package com.galsario.remote.gamepad.profile.dao;

import com.galsario.remote.gamepad.editor.WidgetInfoEditor;

abstract public class DefaultWidgetInfo extends DefaultDeviceInfo implements WidgetInfo, WidgetInfoEditor {
    private static final long serialVersionUID = 3466641195462493220L;

    /**
     * Gravity starts at LEFT_TOP. With the no-argument constructor, the margins and size start at
     * zero, visibility at false and the skin names at null.
     */
    public LayoutGravity eGravity = LayoutGravity.LEFT_TOP;
    public int nMarginLeft, nMarginTop, nMarginBottom, nMarginRight;
    public boolean bVisible;
    public String mBackgroundDown;
    public String mBackgroundUp;
    public String mForegroundDown;
    public String mForegroundUp;
    public int nWidth, nHeight;

    public DefaultWidgetInfo() {}

    /**
     * The superclass constructor copies the device part first. Then each widget getter of the
     * source is read into the matching field. The skin names are String references, so both
     * objects point to the same immutable strings.
     */
    public DefaultWidgetInfo(WidgetInfo copy_from) {
        super(copy_from);

        bVisible = copy_from.isVisible();
        eGravity = copy_from.getGravity();
        nMarginLeft = copy_from.getMarginLeft();
        nMarginTop = copy_from.getMarginTop();
        nMarginBottom = copy_from.getMarginBottom();
        nMarginRight = copy_from.getMarginRight();
        mBackgroundDown = copy_from.getBackgroundDown();
        mBackgroundUp = copy_from.getBackgroundUp();
        mForegroundDown = copy_from.getForegroundDown();
        mForegroundUp = copy_from.getForegroundUp();
        nWidth = copy_from.getWidth();
        nHeight = copy_from.getHeight();
    }

    @Override
    public LayoutGravity getGravity() {
        return this.eGravity;
    }

    @Override
    public int getMarginLeft() {
        return this.nMarginLeft;
    }

    @Override
    public int getMarginRight() {
        return this.nMarginRight;
    }

    @Override
    public int getMarginBottom() {
        return this.nMarginBottom;
    }

    @Override
    public int getMarginTop() {
        return this.nMarginTop;
    }

    @Override
    public int getWidth() {
        return this.nWidth;
    }

    @Override
    public int getHeight() {
        return this.nHeight;
    }

    @Override
    public boolean isVisible() {
        return this.bVisible;
    }

    @Override
    public String getBackgroundUp() {
        return this.mBackgroundUp;
    }

    @Override
    public String getBackgroundDown() {
        return this.mBackgroundDown;
    }

    @Override
    public String getForegroundUp() {
        return this.mForegroundUp;
    }

    @Override
    public String getForegroundDown() {
        return this.mForegroundDown;
    }

    @Override
    public void setSkin(String fg_up, String fg_down, String bg_up, String bg_down) {
        this.mBackgroundUp = bg_up;
        this.mForegroundUp = fg_up;
        this.mBackgroundDown = bg_down;
        this.mForegroundDown = fg_down;
    }

    @Override
    public void setLayout(int left, int right, int top, int bottom) {
        this.nMarginLeft = left;
        this.nMarginRight = right;
        this.nMarginTop = top;
        this.nMarginBottom = bottom;
    }

    @Override
    public void setGravity(LayoutGravity g) {
        this.eGravity = g;
    }

    @Override
    public void setSize(int w, int h) {
        this.nWidth = w;
        this.nHeight = h;
    }

    /**
     * The method returns this object itself. Because it is final, no subclass can hand back a
     * different widget.
     */
    @Override
    public final WidgetInfo getWidget() {
        return this;
    }

}
