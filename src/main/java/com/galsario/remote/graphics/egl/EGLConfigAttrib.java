/*
 * Maps EGL config attribute names to the integer ids that eglGetConfigAttrib takes. dump uses them
 * to log every listed attribute of a config.
 */
package com.galsario.remote.graphics.egl;

import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public enum EGLConfigAttrib {
    ALPHA_SIZE(12321),
    ALPHA_MASK_SIZE(12350),
    BIND_TO_TEXTURE_RGB(12345),
    BIND_TO_TEXTURE_RGBA(12346),
    BLUE_SIZE(12322),
    BUFFER_SIZE(12320),
    COLOR_BUFFER_TYPE(12351),
    CONFIG_CAVEAT(12327),
    CONFIG_ID(12328),
    CONFORMANT(12354),
    DEPTH_SIZE(12325),
    GREEN_SIZE(12323),
    LEVEL(12329),
    LUMINANCE_SIZE(12349),
    MAX_PBUFFER_WIDTH(12332),
    MAX_PBUFFER_HEIGHT(12330),
    MAX_PBUFFER_PIXELS(12331),
    MAX_SWAP_INTERVAL(12348),
    MIN_SWAP_INTERVAL(12347),
    NATIVE_RENDERABLE(12333),
    NATIVE_VISUAL_ID(12334),
    NATIVE_VISUAL_TYPE(12335),
    RED_SIZE(12324),
    RENDERABLE_TYPE(12352),
    SAMPLE_BUFFERS(12338),
    SAMPLES(12337),
    STENCIL_SIZE(12326),
    SURFACE_TYPE(12339),
    TRANSPARENT_TYPE(12340),
    TRANSPARENT_RED_VALUE(12343),
    TRANSPARENT_GREEN_VALUE(12342),
    TRANSPARENT_BLUE_VALUE(12341);

    public final int id;

    private EGLConfigAttrib(int id) {
        this.id = id;
    }

    /**
     * Cached once, because values() returns a fresh array copy on each call.
     */
    public final static EGLConfigAttrib[] VALUES = EGLConfigAttrib.values();


    public static void dump(EGL10 egl, EGLDisplay dpy, EGLConfig config) {
        int[] value = new int[1];
        for (EGLConfigAttrib attr : VALUES) {
            // A failed query is logged as nil instead of being skipped, so every attribute appears
            // in the dump.
            if (egl.eglGetConfigAttrib(dpy, config, attr.id, value)) {
                Log.v("EGLConfig", config.toString() + " " + attr.toString() + ": " + value[0]);
            } else {
                Log.v("EGLConfig", config.toString() + " " + attr.toString() + ": " + "nil");
            }
        }
    }
}
