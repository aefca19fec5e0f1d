/*
 * Adds the optional toggle attribute for buttons to the shared widget XML mapping in
 * WidgetInfoImpl.
 */
package com.galsario.remote.gamepad.profile.simplexml;

import com.galsario.remote.gamepad.profile.dao.ButtonInfo;
import com.galsario.remote.gamepad.profile.dao.DefaultButtonInfo;

import org.simpleframework.xml.Attribute;

public class ButtonInfoImpl extends WidgetInfoImpl<ButtonInfo, DefaultButtonInfo> implements ButtonInfo {    
    
    public ButtonInfoImpl() {
        this(new DefaultButtonInfo());
    }

    /**
     * The same DefaultButtonInfo is both the read source and the write target, so values set
     * during parsing show through the getters.
     */
    private ButtonInfoImpl(DefaultButtonInfo editable) {
        this(editable, editable);
    }

    private ButtonInfoImpl(ButtonInfo data, DefaultButtonInfo editable) {
        super(data, editable);
    }

    public static ButtonInfo wrap(ButtonInfo data) {
        // A ButtonInfoImpl is returned unchanged. Other data is wrapped with a null editable, so
        // its setters cannot be used.
        return (data instanceof ButtonInfoImpl) ? data : new ButtonInfoImpl(data, null);
    }

    @Override
    @Attribute(name = "toggle", required = false)
    public boolean getToggleMode() {
        return mData.getToggleMode();
    }
    
    @Attribute(name = "toggle", required = false)
    public void setToggleMode(boolean bMode) {
        mEditable.bToggleMode = bMode;
    }

    @Override
    public String getDefaultIcon() {
        return mData.getDefaultIcon();
    }

    @Override
    protected Style getDefaultStyle() {
        return STYLE;
    }

}
