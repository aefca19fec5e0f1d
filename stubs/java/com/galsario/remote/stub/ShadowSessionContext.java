package com.galsario.remote.stub;

import com.galsario.remote.SessionContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN: the engine's session object. It reports the video mode the app set through
 * nativeSetOption (0 render, 13 decoder, 8 thread type).
 */
@Implements(SessionContext.class)
public class ShadowSessionContext {

    @Implementation
    protected int realize(int iId) {
        return 0;
    }

    @Implementation
    protected int getRenderType() {
        return Engine.get().option(0);
    }

    @Implementation
    protected int getDecoderType() {
        return Engine.get().option(13);
    }

    @Implementation
    protected int getThreadType() {
        return Engine.get().option(8);
    }

    @Implementation
    protected int getRenderObject() {
        return 1;
    }

    @Implementation
    protected void requestNewVideoStream() {
    }
}
