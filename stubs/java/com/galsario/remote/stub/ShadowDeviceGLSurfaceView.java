package com.galsario.remote.stub;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN (device): a GLSurfaceView on this device without a GPU. It gets no surface (see
 * ShadowDeviceSurfaceView), so its GL thread never draws; pausing and resuming do nothing.
 */
@Implements(GLSurfaceView.class)
public class ShadowDeviceGLSurfaceView extends ShadowDeviceSurfaceView {

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
    }
}
