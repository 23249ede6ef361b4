/*
 * Caches EGL config attribute queries per key for one config, so a comparator chain can read the
 * same attribute many times with a single EGL call.
 */
package com.galsario.remote.graphics.egl;

import java.util.HashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class ConfigInfo {
    private final EGL10 mEGL;
    private final EGLDisplay mDisplay;
    private final EGLConfig mConfig;
    private final HashMap<Integer, Integer> mValues = new HashMap<Integer, Integer>();

    public ConfigInfo(EGL10 egl, EGLDisplay display, EGLConfig config) {
        mEGL = egl;
        mDisplay = display;
        mConfig = config;
    }

    public Integer getAttrib(int key) {
        if (!mValues.containsKey(key)) {
            int[] val = new int[1];
            if (mEGL.eglGetConfigAttrib(mDisplay, mConfig, key, val)) {
                mValues.put(key, val[0]);
            } else {
                // A failed query is cached as null, so it is not retried and getAttrib returns
                // null for that key.
                mValues.put(key, null);
            }
        }
        return mValues.get(key);
    }

    public EGLConfig getConfig() {
        return mConfig;
    }
}
