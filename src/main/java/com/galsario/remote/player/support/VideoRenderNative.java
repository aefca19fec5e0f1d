/*
 * Keeps the render object handle read from the session context and declares native surface attach,
 * detach and zoom methods, which subclasses may override.
 */
package com.galsario.remote.player.support;

import android.view.Surface;

import com.galsario.remote.SessionContext;

public class VideoRenderNative {

    private int pRenderObject;

    public VideoRenderNative(SessionContext ctx) {
        pRenderObject = ctx.getRenderObject();
    }

    public native void attachSurface(Surface surface);

    public native void detachSurface();

    public native void setZoom(float zoom, float offsetLeft, float offsetTop);

}
