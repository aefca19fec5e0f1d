/*
 * Maps the per-axis maximum thresholds and the device update interval of a gyroscope to optional
 * Simple XML attributes, reading through mData and writing to mEditable as in DeviceInfoImpl.
 */
package com.galsario.remote.gamepad.profile.simplexml;

import com.galsario.remote.gamepad.profile.dao.DefaultGyroscopeInfo;
import com.galsario.remote.gamepad.profile.dao.GyroscopeInfo;

import org.simpleframework.xml.Attribute;

public class GyroscopeInfoImpl extends DeviceInfoImpl<GyroscopeInfo, DefaultGyroscopeInfo> implements GyroscopeInfo {

    public GyroscopeInfoImpl() {
        this(new DefaultGyroscopeInfo());
    }

    /**
     * One fresh DefaultGyroscopeInfo serves as both the read and the write side, so parsed values
     * show through the getters.
     */
    private GyroscopeInfoImpl(DefaultGyroscopeInfo editable) {
        this(editable, editable);
    }

    private GyroscopeInfoImpl(GyroscopeInfo data, DefaultGyroscopeInfo editable) {
        super(data, editable);
    }

    public static GyroscopeInfo wrap(GyroscopeInfo data) {
        // An existing GyroscopeInfoImpl is returned unchanged; other data gets a view with a null
        // editable.
        return (data instanceof GyroscopeInfoImpl) ? data : new GyroscopeInfoImpl(data, null);
    }


    /**
     * These six field-mapped attributes let input that still carries them be read. Their values
     * stay on this object and are not copied into mEditable.
     */
    @Attribute(required = false)
    @Deprecated
    float x_min_threshold;

    @Attribute(required = false)
    @Deprecated
    float x_update_interval;

    @Attribute(required = false)
    @Deprecated
    float y_min_threshold;

    @Attribute(required = false)
    @Deprecated
    float y_update_interval;

    @Attribute(required = false)
    @Deprecated
    float z_min_threshold;

    @Attribute(required = false)
    @Deprecated
    float z_update_interval;

    /**
     * Each axis threshold has its own attribute and backing field, with no link between x, y and
     * z.
     */
    @Override
    @Attribute(name = "x_max_threshold", required = false)
    public float getThresholdX() {
        return mData.getThresholdX();
    }

    @Attribute(name = "x_max_threshold", required = false)
    public void setThresholdX(float threshold) {
        mEditable.x_max_threshold = threshold;
    }
    
    @Override
    @Attribute(name = "y_max_threshold", required = false)
    public float getThresholdY() {
        return mData.getThresholdY();
    }
    
    @Attribute(name = "y_max_threshold", required = false)
    public void setThresholdY(float threshold) {
        mEditable.y_max_threshold = threshold;
    }
    
    @Override
    @Attribute(name = "z_max_threshold", required = false)
    public float getThresholdZ() {
        return mData.getThresholdZ();
    }
    
    @Attribute(name = "z_max_threshold", required = false)
    public void setThresholdZ(float threshold) {
        mEditable.z_max_threshold = threshold;
    }
    
    @Override
    @Attribute(name = "device_update_interval", required = false)
    public float getDeviceUpdateInterval() {
        return mData.getDeviceUpdateInterval();
    }
    
    /**
     * Stored as given; no range check happens here.
     */
    @Attribute(name = "device_update_interval", required = false)
    public void setDeviceUpdateInterval(float interval) {
        mEditable.device_update_interval = interval;
    }

}
