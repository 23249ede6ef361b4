/*
 * Abstracts how EGL contexts and window surfaces are created and destroyed. setEGL hands the
 * implementation the EGL instance for these calls.
 */
package com.galsario.remote.graphics.egl;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public interface IRenderFactory {
    public void setEGL(EGL egl);
    public EGLContext createContext(EGLDisplay display, EGLSurface surface);
    public void destroyContext(EGLDisplay display, EGLContext context);
    /**
     * The window is an untyped Object, paired with a context.
     */
    public EGLSurface createSurface(EGLDisplay dpy, Object window, EGLContext ctx);
    public void destroySurface(EGLDisplay dpy, EGLSurface surface);
}
