/*
 * Base for device adapters that map settings to Simple XML attributes and to a style cascade. Each
 * subclass pairs a read view mData with an editable DefaultDeviceInfo mEditable. For parsing, both
 * are the same object; for wrap, mEditable is null and the data already exists. The repeat fields
 * are Styleable values bound to this object as their StyleHolder, and STYLE holds defaults of
 * NONE, 200 and 50. setStyleSheet turns the style attribute names into an ordered list, and
 * getStyle indexes that list, ending with getDefaultStyle.
 */
package com.galsario.remote.gamepad.profile.simplexml;

import com.galsario.remote.gamepad.profile.dao.ActionInfo;
import com.galsario.remote.gamepad.profile.dao.DefaultDeviceInfo;
import com.galsario.remote.gamepad.profile.dao.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public abstract class DeviceInfoImpl<D extends DeviceInfo, E extends DefaultDeviceInfo> implements DeviceInfo, Styleable.StyleHolder {
    public static final String ATTR_REPEAT_MODE = "repeat";
    public static final String ATTR_REPEAT_DELAY = "repeat_delay";
    public static final String ATTR_REPEAT_INTERVAL = "repeat_interval";
    
    protected final D mData;
    protected final E mEditable;

    private final StyleableEnum<RepeatMode> mRepeatMode = new StyleableEnum<RepeatMode>(this, ATTR_REPEAT_MODE, RepeatMode.class);
    private final StyleableInteger mRepeatDelay = new StyleableInteger(this, ATTR_REPEAT_DELAY);
    private final StyleableInteger mRepeatInterval = new StyleableInteger(this, ATTR_REPEAT_INTERVAL);

    /**
     * The fallback style shared by every instance; it is the last entry getStyle reaches unless a
     * subclass overrides getDefaultStyle.
     */
    public static final Style STYLE = new Style();
    static {
        STYLE.putEnum(ATTR_REPEAT_MODE, RepeatMode.NONE);
        STYLE.putInt(ATTR_REPEAT_DELAY, 200);
        STYLE.putInt(ATTR_REPEAT_INTERVAL, 50);
    }

    protected Style getDefaultStyle() {
        return STYLE;
    }

    /**
     * Names from the style attribute, in written order; null until that attribute is set.
     */
    private String[] mStyleNameList;
    /**
     * Resolved styles: named styles in reverse name order, then anonymous styles in reverse list
     * order; null before setStyleSheet runs.
     */
    private Style[] mStyleList;

    protected DeviceInfoImpl(D data, E editable) {
        mData = data;

        mEditable = editable;
        // A wrapped instance has no editable data, so its existing repeat policy is copied into
        // the styleable fields here.
        if (mEditable == null) {
            RepeatPolicy rep = mData.getRepeatPolicy();
            mRepeatMode.set(rep.eMode);
            mRepeatDelay.set(rep.nInitialDelay);
            mRepeatInterval.set(rep.nRepeatDelay);
        }
    }

    @Override
    public Style getStyle(int index) {
        // For example, with two resolved styles, index 0 and 1 read the list, 2 gives
        // getDefaultStyle and 3 gives null.
        int length = (mStyleList == null) ? 0 : mStyleList.length;
        return (index == length) ? getDefaultStyle() : (index > length) ? null : mStyleList[index];
    }

    @Override
    public void setStyleSheet(List<Style> list) {
        ArrayList<Style> anony = new ArrayList<>();
        int named_style_count = (mStyleNameList == null) ? 0 : mStyleNameList.length;

        HashMap<String, Style> named_styles = null;
        // Keys are preloaded with null so that only styles named in the style attribute are kept;
        // styles with other names are dropped, and a name left at null means no style was found.
        if (named_style_count > 0) {
            named_styles = new HashMap<String, Style>();
            for (String key : mStyleNameList) {
                named_styles.put(key, null);
            }
        }

        for (Style item : list) {
            String name = item.getName();
            if (name == null) {
                anony.add(item);
            } else {
                // When several styles share a wanted name, the later one replaces the earlier.
                if ((named_styles != null) && (named_styles.containsKey(name))) {
                    named_styles.put(name, item);
                }
            }
        }

        mStyleList = new Style[named_style_count + anony.size()];

        int offset = 0;
        // Walking backwards puts the last listed name first, so style "a b" gives [b, a, then
        // anonymous]. A name with no matching style throws.
        for (int i = named_style_count - 1 ; i >= 0 ; i--) {
            String name = mStyleNameList[i];
            Style style = named_styles.get(name);
            if (style == null) {
                throw new IllegalArgumentException("style not found: " + name);
            }
            mStyleList[offset++] = style;
        }

        for (int i = anony.size() - 1 ; i >= 0 ; i--) {
            mStyleList[offset++] = anony.get(i);
        }
    }

    @Attribute(name = "style", required = false)
    public String getStyleNameListString() {
        // Returns null, so no style value is produced on output.
        return null;
    }

    @Attribute(name = "style", required = false)
    public void setStyleNameListString(String list) {
        // Splits on runs of whitespace, so "a  b" gives the names a and b.
        mStyleNameList = list.split("\\s+");
    }

    @Attribute(name = "repeat", required = false)
    public final void setRepeatMode(RepeatMode mode) {
        // The mode goes straight into mEditable, unlike delay and interval, and getRepeatMode
        // reads it back from mData.
        mEditable.mRepeat.eMode = mode;
    }

    @Attribute(name = "repeat", required = false)
    public final RepeatMode getRepeatMode() {
        return mData.getRepeatPolicy().eMode;
    }

    @Attribute(name = "repeat_delay", required = false)
    public final int getRepeatDelay() {
        return mRepeatDelay.get();
    }
    
    @Attribute(name = "repeat_delay", required = false)
    public final void setRepeatDelay(int nDelay) {
        mRepeatDelay.set(nDelay);
    }

    @Attribute(name = "repeat_interval", required = false)
    public final int getRepeatInterval() {
        return mRepeatInterval.get();
    }
    
    @Attribute(name = "repeat_interval", required = false)
    public final void setRepeatInterval(int nInterval) {
        mRepeatInterval.set(nInterval);
    }
    
    @ElementList(entry = "STAction", inline = true, required = false, type = ActionInfoImpl.class)
    public final void setActionList(List<ActionInfo> actions) {
        mEditable.mActionList = actions;
    }

    @Override
    @ElementList(entry = "STAction", inline = true, required = false, type = ActionInfoImpl.class)
    public final List<ActionInfo> getActionList() {
        // Builds a new list on each call and wraps every action in ActionInfoImpl so the
        // serializer sees the annotated type; changes to the returned list do not reach mData.
        List<ActionInfo> dst = new ArrayList<ActionInfo>();
        List<ActionInfo> actions = mData.getActionList();

        for (ActionInfo item : actions) {
            dst.add(ActionInfoImpl.wrap(item));
        }
        return dst;
    }

    @Override
    public final RepeatPolicy getRepeatPolicy() {
        // On an editable instance the styled delay and interval are pushed into mEditable before
        // the policy is read and validated. A wrapped instance's data already holds its policy.
        if (mEditable != null) {
            mEditable.setRepeatPolicy(getRepeatMode(), getRepeatDelay(), getRepeatInterval());
        }
        RepeatPolicy policy = mData.getRepeatPolicy();
        policy.validate();
        return policy;
    }

    @Override
    public final DeviceType getDeviceType() {
        return mData.getDeviceType();
    }
}
