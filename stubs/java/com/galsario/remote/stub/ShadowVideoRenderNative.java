package com.galsario.remote.stub;

import android.view.Surface;

import com.galsario.remote.player.support.VideoRenderNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN: the engine's native renderer for render types 3 and 4. The stand-in engine delivers
 * pictures to the canvas renderer only, so a surface handed here stays empty.
 */
@Implements(VideoRenderNative.class)
public class ShadowVideoRenderNative {

    @Implementation
    protected void attachSurface(Surface surface) {
    }

    @Implementation
    protected void detachSurface() {
    }

    @Implementation
    protected void setZoom(float zoom, float offsetLeft, float offsetTop) {
    }
}
