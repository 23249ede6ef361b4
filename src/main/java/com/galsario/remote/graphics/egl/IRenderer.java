/*
 * Callbacks a renderer receives across one EGL context's life: creation, resize, drawing and
 * teardown.
 */
package com.galsario.remote.graphics.egl;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.opengles.GL;

public interface IRenderer {
    public void onContextCreated(EGL egl, GL gl);
    public void onSurfaceChanged(int width, int height);
    public boolean draw();
    public void onBeforeContextDestroy();
    public void onContextDestroyed();
}
