/*
 * Builds and destroys the EGL surfaces and contexts an IRenderFactory user asks for, picking the
 * EGL config through one ConfigChooser for both. setEGL must be called first, since every method
 * works through the stored EGL10. A null native surface yields an off-screen pbuffer sized by
 * setSurfaceSize; anything else yields a window surface.
 */
package com.galsario.remote.media.video;

import android.opengl.EGL14;

import com.galsario.remote.graphics.egl.ConfigComparator;
import com.galsario.remote.graphics.egl.ConfigInfo;
import com.galsario.remote.graphics.egl.GenericConfigChooser;
import com.galsario.remote.graphics.egl.IRenderFactory;

import java.util.Comparator;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class DefaultRenderFactory implements IRenderFactory {
    private EGL10 mEGL;
    private final ConfigChooser mChooser = new ConfigChooser();
    /**
     * Sent as the context's client version, starting at 1. Changing it does not change which
     * renderable type the chooser prefers, because that comes from the chooser's own
     * setAPIVersion.
     */
    private int mAPIVersion = 1;
    private int mWidth;
    private int mHeight;

    @Override
    public void setEGL(EGL egl) {
        mEGL = (EGL10)egl;
    }

    public void setSurfaceSize(int w, int h) {
        mWidth = w;
        mHeight = h;
    }

    public void setAPIVersion(int value) {
        mAPIVersion = value;
    }

    @Override
    public EGLSurface createSurface(EGLDisplay display, Object surface, EGLContext context) {
        // Only the pbuffer path uses these attributes; a window surface takes its size from the
        // native window.
        final int[] attribs = {EGL10.EGL_WIDTH, mWidth, EGL10.EGL_HEIGHT, mHeight, EGL10.EGL_NONE};

        // The config is chosen again on every call rather than cached.
        EGLConfig config = mChooser.choose(mEGL, display);

        EGLSurface _surface;

        // Example: after setSurfaceSize(640, 480), a null surface gives a 640 by 480 pbuffer.
        if (surface == null) {
            _surface = mEGL.eglCreatePbufferSurface(display, config, attribs);
        }
        else {
            _surface = mEGL.eglCreateWindowSurface(display, config, surface, null);
        }

        return _surface;
    }

    @Override
    public void destroySurface(EGLDisplay display, EGLSurface surface) {
        mEGL.eglDestroySurface(display, surface);
    }

    @Override
    public EGLContext createContext(EGLDisplay display, EGLSurface surface) {
        final int[] attribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, mAPIVersion, EGL10.EGL_NONE};

        EGLConfig config = mChooser.choose(mEGL, display);

        // EGL_NO_CONTEXT means the new context shares no objects with any other.
        EGLContext _context = mEGL.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribs);

        return _context;
    }

    @Override
    public void destroyContext(EGLDisplay display, EGLContext context) {
        mEGL.eglDestroyContext(display, context);
    }

    public static class ConfigChooser extends GenericConfigChooser {
        /**
         * The two comparators differ only in the API bit they look for in the renderable type and
         * conformance: OPENGL_ES_BIT here, OPENGL_ES2_BIT in the next one; both ask for zero
         * depth, stencil and alpha and 8 bits per colour channel.
         */
        static private final Comparator<ConfigInfo> OPENGL_ES_COMPARATOR = new ConfigComparator(
                new ConfigComparator.PreferBitValue(EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES_BIT),
                new ConfigComparator.PreferBitValue(EGL14.EGL_CONFORMANT, EGL14.EGL_OPENGL_ES_BIT),
                new ConfigComparator.PreferIntegerValue(EGL10.EGL_DEPTH_SIZE, 0),
                new ConfigComparator.PreferIntegerValue(EGL10.EGL_STENCIL_SIZE, 0),
                new ConfigComparator.PreferIntegerValue(EGL10.EGL_ALPHA_SIZE, 0),
                new ConfigComparator.PreferIntegerValue(EGL10.EGL_RED_SIZE, 8),
                new ConfigComparator.PreferIntegerValue(EGL10.EGL_GREEN_SIZE, 8),
                new ConfigComparator.PreferIntegerValue(EGL10.EGL_BLUE_SIZE, 8));

        static private final Comparator<ConfigInfo> OPENGL_ES2_COMPARATOR = new ConfigComparator(
                new ConfigComparator.PreferBitValue(EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT),
                new ConfigComparator.PreferBitValue(EGL14.EGL_CONFORMANT, EGL14.EGL_OPENGL_ES2_BIT),
                new ConfigComparator.PreferIntegerValue(EGL10.EGL_DEPTH_SIZE, 0),
                new ConfigComparator.PreferIntegerValue(EGL10.EGL_STENCIL_SIZE, 0),
                new ConfigComparator.PreferIntegerValue(EGL10.EGL_ALPHA_SIZE, 0),
                new ConfigComparator.PreferIntegerValue(EGL10.EGL_RED_SIZE, 8),
                new ConfigComparator.PreferIntegerValue(EGL10.EGL_GREEN_SIZE, 8),
                new ConfigComparator.PreferIntegerValue(EGL10.EGL_BLUE_SIZE, 8));

        public ConfigChooser() {
            super(8, 8, 8, 0);
            // Installs the ES 1 comparator so the chooser never runs without one.
            setAPIVersion(1);
        }

        /**
         * Only 1 and 2 are accepted; any other version throws and keeps the previous comparator.
         */
        public void setAPIVersion(int version) {
            switch (version) {
                case 1:
                    setComparator(OPENGL_ES_COMPARATOR);
                    break;

                case 2:
                    setComparator(OPENGL_ES2_COMPARATOR);
                    break;

                default:
                    throw new IllegalArgumentException("invalid version: " + version);
            }
        }
    }
}
