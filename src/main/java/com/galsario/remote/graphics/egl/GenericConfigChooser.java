/*
 * Picks an EGL config with at least the requested red, green, blue and alpha sizes, since
 * eglChooseConfig treats size attributes as minimums. It queries EGL twice, once to count the
 * matches and once to fetch them, then keeps the match that the comparator ranks highest.
 */
package com.galsario.remote.graphics.egl;

import java.util.Comparator;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class GenericConfigChooser {
    private final int mRed;
    private final int mGreen;
    private final int mBlue;
    private final int mAlpha;
    private Comparator<ConfigInfo> mComparator;

    public GenericConfigChooser(int red, int green, int blue, int alpha) {

        mRed = red;
        mGreen = green;
        mBlue = blue;
        mAlpha = alpha;
    }

    /**
     * Must be set before choose whenever more than one config can match, because the scan calls
     * it.
     */
    protected void setComparator(Comparator<ConfigInfo> comparator) {
        mComparator = comparator;
    }

    public EGLConfig choose(EGL10 egl, EGLDisplay display) {
        int[] configAttrs = new int[] {
                EGL10.EGL_RED_SIZE, mRed,
                EGL10.EGL_GREEN_SIZE, mGreen,
                EGL10.EGL_BLUE_SIZE, mBlue,
                EGL10.EGL_ALPHA_SIZE, mAlpha,
                EGL10.EGL_NONE
        };

        int []num_config = new int[1];
        // The first call passes no array and only counts the matches; if it fails or finds none,
        // choose returns null.
        if (!egl.eglChooseConfig(display, configAttrs, null, 0, num_config)) {
            return null;
        }

        if (num_config[0] == 0) {
            return null;
        }

        EGLConfig[] configs = new EGLConfig[num_config[0]];
        // A failure or a changed count between the two calls is treated as impossible and raises
        // an AssertionError.
        if (!egl.eglChooseConfig(display, configAttrs, configs, configs.length, num_config)) {
            throw new AssertionError();
        }

        if (num_config[0] != configs.length) {
            throw new AssertionError();
        }

        ConfigInfo candidate = new ConfigInfo(egl, display, configs[0]);
        for (int i = 1; i < configs.length; i++) {
            ConfigInfo config = new ConfigInfo(egl, display, configs[i]);
            // A later config replaces the candidate only when it ranks strictly higher, so ties
            // keep EGL's earlier config.
            if (mComparator.compare(candidate, config) < 0) {
                candidate = config;
            }
        }

        return candidate.getConfig();
    }
}
