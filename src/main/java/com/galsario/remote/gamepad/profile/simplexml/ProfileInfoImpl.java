/*
 * Maps a gamepad profile to and from an STProfile XML document through Simple XML annotations on
 * paired getters and setters. An instance made by the no-arg constructor is the one the
 * deserializer fills: setters write into a DefaultProfileInfo that the getters also read, and
 * commit runs once parsing ends. An instance built around an existing ProfileInfo is for writing.
 * Its getters read from that profile and wrap each device, widget and gesture in its Impl class,
 * so the element unions can choose the element name from the runtime type.
 */
package com.galsario.remote.gamepad.profile.simplexml;

import com.galsario.remote.gamepad.profile.dao.ButtonInfo;
import com.galsario.remote.gamepad.profile.dao.DefaultProfileInfo;
import com.galsario.remote.gamepad.profile.dao.DeviceInfo;
import com.galsario.remote.gamepad.profile.dao.GestureInfo;
import com.galsario.remote.gamepad.profile.dao.GyroscopeInfo;
import com.galsario.remote.gamepad.profile.dao.JoystickInfo;
import com.galsario.remote.gamepad.profile.dao.ProfileInfo;
import com.galsario.remote.gamepad.profile.dao.ScrollbarInfo;
import com.galsario.remote.gamepad.profile.dao.WidgetInfo;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

@Root(name = "STProfile")
public class ProfileInfoImpl implements ProfileInfo {

    /**
     * Write target of every setter and of commit. Only the no-arg constructor sets it; a wrapping
     * instance holds null here.
     */
    private final DefaultProfileInfo mEditable;
    /**
     * Read source of every getter. When deserializing, it is the same object as mEditable, so
     * parsed values show up in the getters.
     */
    private final ProfileInfo mData;

    /**
     * Chooses the XML wrapper by interface, testing GyroscopeInfo before GestureInfo. Any other
     * value, null included, throws IllegalArgumentException.
     */
    public static DeviceInfo wrapDevice(DeviceInfo data) {
        if (data instanceof GyroscopeInfo) {
            return GyroscopeInfoImpl.wrap((GyroscopeInfo)data);
        } else
        if (data instanceof GestureInfo) {
            return GestureInfoImpl.wrap((GestureInfo)data);
        } else {
            throw new IllegalArgumentException("invalid device "+data);
        }
    }
    /**
     * Uses the same dispatch for widgets, testing ButtonInfo, then JoystickInfo, then
     * ScrollbarInfo.
     */
    public static WidgetInfo wrapWidget(WidgetInfo data) {
        if (data instanceof ButtonInfo) {
            return ButtonInfoImpl.wrap((ButtonInfo)data);
        } else
        if (data instanceof JoystickInfo) {
            return JoystickInfoImpl.wrap((JoystickInfo)data);
        } else
        if (data instanceof ScrollbarInfo) {
            return ScrollbarInfoImpl.wrap((ScrollbarInfo)data);
        } else {
            throw new IllegalArgumentException("invalid widget: "+data);
        }
    }

    public ProfileInfoImpl() {
        mEditable = new DefaultProfileInfo();
        mData = mEditable;
    }

    public ProfileInfoImpl(ProfileInfo data) {
        mEditable = null;
        mData = data;
    }

    /**
     * Returns the parsed style elements as held, or null when the document had no style element.
     */
    public List<Style> getStyleList() {
        return mStyleList;
    }

    @Override
    @Attribute(name = "name", required = false)
    public String getName() {
        return mData.getName();
    }
    @Attribute(name = "name", required = false)
    public void setName(String value) {
        mEditable.mName = value;
    }

    @Override
    @ElementListUnion(
            @ElementList(entry = "STGyroscope", type = GyroscopeInfoImpl.class, inline = true, required = false)
    )
    public List<DeviceInfo> getDeviceList() {
        // Builds a new list on every call, so editing the returned list never changes the profile.
        List<DeviceInfo> dst = new ArrayList<>();
        for (DeviceInfo deviceInfo: mData.getDeviceList()) {
            dst.add(wrapDevice(deviceInfo));
        }
        return dst;
    }
    @ElementListUnion(
            @ElementList(entry = "STGyroscope", type = GyroscopeInfoImpl.class, inline = true, required = false)
    )
    public void setDeviceList(List<DeviceInfo> list) {
        mEditable.devices = list;
    }

    @Override
    @ElementListUnion({
            @ElementList(entry = "STButton", type = ButtonInfoImpl.class, inline = true, required = false),
            @ElementList(entry = "STJoystick", type = JoystickInfoImpl.class, inline = true, required = false),
            @ElementList(entry = "STScrollbar", type = ScrollbarInfoImpl.class, inline = true, required = false)
    })
    public List<WidgetInfo> getWidgetList() {
        List<WidgetInfo> dst = new ArrayList<>();
        for (WidgetInfo item: mData.getWidgetList()) {
            dst.add(wrapWidget(item));
        }
        return dst;
    }
    @ElementListUnion({
            @ElementList(entry = "STButton", type = ButtonInfoImpl.class, inline = true, required = false),
            @ElementList(entry = "STJoystick", type = JoystickInfoImpl.class, inline = true, required = false),
            @ElementList(entry = "STScrollbar", type = ScrollbarInfoImpl.class, inline = true, required = false)
    })
    public void setWidgetList(List<WidgetInfo> list) {
        mEditable.widgets = list;
    }

    @Override
    @Attribute(name = "title", required = false)
    public String getTitle() {
        return mData.getTitle();
    }

    @Attribute(name = "title", required = false)
    public void setTitle(String title) {
        mEditable.mTitle = title;
    }

    @Override
    @ElementListUnion(
            @ElementList(entry = "STGesture", type = GestureInfoImpl.class, inline = true, required = false)
    )
    public List<GestureInfo> getGestureList() {
        List<GestureInfo> dst = new ArrayList<>();
        for (GestureInfo item: mData.getGestureList()) {
            dst.add((GestureInfo)wrapDevice(item));
        }
        return dst;
    }

    @ElementListUnion(
            @ElementList(entry = "STGesture", type = GestureInfoImpl.class, inline = true, required = false)
    )
    public void setGestureList(List<GestureInfo> list) {
        mEditable.gestures = list;
    }

    /**
     * Set only when the version attribute is deserialized; a wrapping instance returns null.
     */
    public String getVersion() {
        return mVersionString;
    }

    @ElementList(name = "style", inline = true, required = false)
    private List<Style> mStyleList;

    @Attribute(name = "version", required = false)
    private String mVersionString;

    /**
     * Mapped in the XML Schema instance namespace so that documents carrying
     * xsi:noNamespaceSchemaLocation parse.
     */
    @Attribute(name = "noNamespaceSchemaLocation", required = false)
    @Namespace(reference = "http://www.w3.org/2001/XMLSchema-instance")
    private String noNamespaceSchemaLocation;

    /**
     * Runs after Simple XML has filled this object. It first gives the style list to each widget
     * that is a StyleHolder, so that widget's unset style-backed properties can resolve against
     * it. It then removes GyroscopeInfo devices and ScrollbarInfo widgets from the parsed lists.
     */
    @Commit
    public void commit() {
        if (mStyleList != null) {
            for (WidgetInfo widget: mEditable.widgets) {
                if (widget instanceof Styleable.StyleHolder) {
                    ((Styleable.StyleHolder)widget).setStyleSheet(mStyleList);
                }
            }
        }
        List<DeviceInfo> deviceList = mEditable.devices;
        if (deviceList != null) {
            // The index advances only when nothing was removed, because a removal shifts the next
            // item into slot i. For [Button, Scrollbar, Scrollbar, Joystick], i stays at 1 for two
            // removals and the list ends as [Button, Joystick].
            for (int i=0; i<deviceList.size();) {
                DeviceInfo device = deviceList.get(i);
                if (device instanceof GyroscopeInfo) {
                    deviceList.remove(i);
                } else {
                    ++i;
                }
            }
        }
        List<WidgetInfo> widgetList = mEditable.widgets;
        if (widgetList != null) {
            for (int i=0; i<widgetList.size();) {
                WidgetInfo widget = widgetList.get(i);
                if (widget instanceof ScrollbarInfo) {
                    widgetList.remove(i);
                } else {
                    ++i;
                }
            }
        }
    }
}
