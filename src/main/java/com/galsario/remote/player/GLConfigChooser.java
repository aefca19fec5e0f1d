/*
 * Selects an EGL config for an OpenGL ES 2.0 surface. It asks EGL for every ES 2.0 config with at
 * least 4 bits per colour channel and drops those short on depth or stencil. It then returns the
 * first one whose red, green, blue and alpha sizes equal the asked ones. If none match exactly,
 * the first config that passed the depth and stencil test is used, and if none passed, the result
 * is null.
 */
package com.galsario.remote.player;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an OpenGL ES 2.0 config with at least the asked depth and stencil sizes, preferring the
 * one whose colour sizes match exactly.
 */
public class GLConfigChooser implements GLSurfaceView.EGLConfigChooser {
    /**
     * The EGL 1.4 renderable-type bit for ES 2.0, which EGL10 does not define.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private final int mRed, mGreen, mBlue, mAlpha, mDepth, mStencil;

    public GLConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
        mRed = r;
        mGreen = g;
        mBlue = b;
        mAlpha = a;
        mDepth = depth;
        mStencil = stencil;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // Only lower bounds are given, so EGL also returns larger colour sizes; exact sizes are
        // picked in the loop below.
        int[] attribs = { EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };
        int[] num = new int[1];
        // The first call, with a null array, only counts the matches; the second fills an array of
        // that size.
        egl.eglChooseConfig(display, attribs, null, 0, num);
        if (num[0] <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }
        EGLConfig[] configs = new EGLConfig[num[0]];
        egl.eglChooseConfig(display, attribs, configs, num[0], num);

        EGLConfig best = null;
        for (EGLConfig config : configs) {
            if (attrib(egl, display, config, EGL10.EGL_DEPTH_SIZE) < mDepth
                    || attrib(egl, display, config, EGL10.EGL_STENCIL_SIZE) < mStencil) {
                continue;
            }
            // The first config with enough depth and stencil is kept as the fallback; for example,
            // asking 5,6,5,0 with depth 16 over a list of 8888/24 then 565/16 returns 565/16,
            // while a list holding only 8888/24 returns that one.
            if (best == null) {
                best = config;
            }
            if (attrib(egl, display, config, EGL10.EGL_RED_SIZE) == mRed
                    && attrib(egl, display, config, EGL10.EGL_GREEN_SIZE) == mGreen
                    && attrib(egl, display, config, EGL10.EGL_BLUE_SIZE) == mBlue
                    && attrib(egl, display, config, EGL10.EGL_ALPHA_SIZE) == mAlpha) {
                return config;
            }
        }
        return best;
    }

    private static int attrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
        int[] value = new int[1];
        // A failed query reads as 0, so an unreadable depth or stencil size fails any nonzero
        // minimum.
        return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
    }
}
