/*
 * Maps joystick mode and geometry radii to optional Simple XML attributes on top of the shared
 * widget handling in WidgetInfoImpl. Getters read mData and setters write mEditable, which are the
 * same DefaultJoystickInfo only for instances from the no-arg constructor.
 */
package com.galsario.remote.gamepad.profile.simplexml;

import com.galsario.remote.gamepad.profile.dao.DefaultJoystickInfo;
import com.galsario.remote.gamepad.profile.dao.JoystickInfo;

import org.simpleframework.xml.Attribute;

public class JoystickInfoImpl extends WidgetInfoImpl<JoystickInfo, DefaultJoystickInfo> implements JoystickInfo {

    public JoystickInfoImpl() {
        this(new DefaultJoystickInfo());
    }

    /**
     * Passing one object twice lets values set during parsing come back through the getters.
     */
    private JoystickInfoImpl(DefaultJoystickInfo editable) {
        this(editable, editable);
    }

    private JoystickInfoImpl(JoystickInfo data, DefaultJoystickInfo editable) {
        super(data, editable);
    }

    public static JoystickInfo wrap(JoystickInfo data) {
        // An existing JoystickInfoImpl is returned unchanged; other data gets a view with a null
        // editable, so its setters cannot be used.
        return (data instanceof JoystickInfoImpl) ? data : new JoystickInfoImpl(data, null);
    }

    @Override
    @Attribute(name = "mode", required = false)
    public JoystickMode getJoystickMode() {
        return mData.getJoystickMode();
    }

    @Attribute(name = "mode", required = false)
    public void setJoystickMode(JoystickMode eMode) {
        mEditable.eMode = eMode;
    }

    @Override
    @Attribute(name = "pad_radius", required = false)
    public float getPadRadius() {
        return mData.getPadRadius();
    }

    @Attribute(name = "pad_radius", required = false)
    public void setPadRadius(float radius) {
        mEditable.pad_radius = radius;
    }

    @Override
    @Attribute(name = "nub_radius", required = false)
    public float getNubRadius() {
        return mData.getNubRadius();
    }

    @Attribute(name = "nub_radius", required = false)
    public void setNubRadius(float radius) {
        mEditable.nub_radius = radius;
    }

    /**
     * The maximum and minimum movable radii are separate attributes; nothing here checks that the
     * minimum stays below the maximum.
     */
    @Override
    @Attribute(name = "nub_movable_max_radius", required = false)
    public float getNubMoveRadiusMax() {
        return mData.getNubMoveRadiusMax();
    }

    @Attribute(name = "nub_movable_max_radius", required = false)
    public void setNubMoveRadiusMax(float radius) {
        mEditable.nub_movable_max_radius = radius;
    }

    @Override
    @Attribute(name = "nub_movable_min_radius", required = false)
    public float getNubMoveRadiusMin() {
        return mData.getNubMoveRadiusMin();
    }

    @Attribute(name = "nub_movable_min_radius", required = false)
    public void setNubMoveRadiusMin(float radius) {
        mEditable.nub_movable_min_radius = radius;
    }

    /**
     * The touch radius is stored apart from the pad and nub radii and is not checked against them
     * here.
     */
    @Override
    @Attribute(name = "touch_valid_radius", required = false)
    public float getTouchRadius() {
        return mData.getTouchRadius();
    }

    @Attribute(name = "touch_valid_radius", required = false)
    public void setTouchRadius(float radius) {
        mEditable.touch_valid_radius = radius;
    }

    @Override
    protected Style getDefaultStyle() {
        return STYLE;
    }

}
