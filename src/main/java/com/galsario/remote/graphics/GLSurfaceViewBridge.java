/*
 * Wraps GLSurfaceView so it acts as its own Renderer and EGL context factory, turning GL-thread
 * callbacks into one IRenderer lifecycle. The flags mHaveContext and mContextDestroyed make
 * onContextCreated fire once per context, lazily, from whichever surface or draw callback comes
 * first. They also make onBeforeContextDestroy fire while a context is still current, and
 * onContextDestroyed fire once afterwards. onPause and close run these notifications on the GL
 * thread through queued events and block the caller until they finish. The constructor installs
 * the factory before any renderer is set, and setRenderer(IRenderer) must be called before
 * rendering starts.
 */
package com.galsario.remote.graphics;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.galsario.remote.graphics.egl.IRenderer;
import com.galsario.remote.utils.StLogger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class GLSurfaceViewBridge extends GLSurfaceView implements GLSurfaceView.Renderer, GLSurfaceView.EGLContextFactory {
    private static final StLogger mLogger = StLogger.instance("ST-Video", Log.DEBUG);
    // EGL_CONTEXT_CLIENT_VERSION, not declared in EGL10
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    /**
     * Receives every lifecycle call; it must be set through setRenderer(IRenderer) before any GL
     * callback runs.
     */
    private IRenderer mRenderer;
    /**
     * True between onContextCreated and onBeforeContextDestroy, that is, while the renderer may
     * use GL objects.
     */
    private boolean mHaveContext = false;
    /**
     * False from onContextCreated until onContextDestroyed, so teardown is reported once even when
     * both destroyContext and close reach it.
     */
    private boolean mContextDestroyed = true;

    public GLSurfaceViewBridge(Context context) {
        super(context);
        setEGLContextFactory(this);
    }

    public void setRenderer(IRenderer r) {
        mRenderer = r;
        // Registers this object as GLSurfaceView's renderer, so every GL callback passes through
        // the methods below before reaching mRenderer.
        super.setRenderer(this);
    }

    @Override
    @Deprecated
    public void setRenderer(Renderer r) throws UnsupportedOperationException {
        // Blocks plain Renderers, because the bridge itself must stay GLSurfaceView's renderer.
        throw new UnsupportedOperationException();
    }


    private void notifyContextCreateIfNeeded(GL gl) {
        if (!mHaveContext) {
            // Handles the case where onPause already cleared mHaveContext but the context was
            // never destroyed: the next surface callback reports onContextDestroyed before
            // onContextCreated. This keeps the renderer's create and destroy calls strictly
            // paired.
            notifyContextDestroyIfNeeded();
            mHaveContext = true;
            mContextDestroyed = false;
            mRenderer.onContextCreated(EGLContext.getEGL(), gl);
        }
    }

    private void notifyBeforeContextDestroyIfNeeded() {
        // Runs only while a context is current on the calling thread, so the renderer can still
        // free its GL objects; otherwise the step is skipped.
        if (mHaveContext &&
                ((EGL10) EGLContext.getEGL()).eglGetCurrentContext() != EGL10.EGL_NO_CONTEXT) {
            mRenderer.onBeforeContextDestroy();
            mHaveContext = false;
        }
    }

    private void notifyContextDestroyIfNeeded() {
        if (!mContextDestroyed) {
            // The before-destroy step runs only if it has not already run, for example during
            // onPause.
            notifyBeforeContextDestroyIfNeeded();
            mRenderer.onContextDestroyed();
            mHaveContext = false;
            mContextDestroyed = true;
        }
    }

    /**
     * Runs call() on the GL thread and lets another thread wait for it; send must come before
     * waitFinish.
     */
    public abstract class RendererNotify implements Runnable {
        private boolean bFinished = false;

        @Override
        public void run() {
            call();
            synchronized (this) {
                bFinished = true;
                notify();
            }
        }

        public void send() {
            // Cleared before queuing, so an earlier completion cannot release this wait.
            bFinished = false;
            queueEvent(this);
        }

        public synchronized void waitFinish() {
            while (!bFinished) {
                try {
                    // Interrupts are swallowed and the loop keeps waiting until run sets
                    // bFinished.
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }

        protected abstract void call();
    }

    private final RendererNotify mBeforeContextDestroyNotify = new RendererNotify() {
        @Override
        protected void call() {
            notifyBeforeContextDestroyIfNeeded();
        }
    };

    private final RendererNotify mCloseNotify = new RendererNotify() {
        @Override
        protected void call() {
            notifyContextDestroyIfNeeded();
        }
    };

    @Override
    public void onPause() {
        mBeforeContextDestroyNotify.send();
        // Waits until the renderer has released its GL resources while the context is still
        // current; only then is GLSurfaceView paused.
        mBeforeContextDestroyNotify.waitFinish();
        super.onPause();
    }

    public void close() {
        mCloseNotify.send();
        // Runs the full teardown on the GL thread and blocks until it finishes.
        mCloseNotify.waitFinish();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        notifyContextCreateIfNeeded(gl);
        // The boolean that draw returns is not used here.
        mRenderer.draw();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        notifyContextCreateIfNeeded(gl);
        mRenderer.onSurfaceChanged(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        notifyContextCreateIfNeeded(gl);
    }

    private int mEGLContextClientVersion = 0;

    @Override
    public void setEGLContextClientVersion(int version) {
        // Stored locally rather than passed to super, because createContext below builds the
        // context itself.
        mEGLContextClientVersion = version;
    }

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
        int[] contextAttrs = new int[]{
                EGL_CONTEXT_CLIENT_VERSION, mEGLContextClientVersion,
                EGL10.EGL_NONE
        };
        // With version 0 the attribute list is null, so EGL uses its default. With version 2, for
        // example, the list is {client version, 2, EGL_NONE}. No share context is used.
        return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT,
                mEGLContextClientVersion == 0 ? null : contextAttrs);
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        egl.eglDestroyContext(display, context);
        // The renderer hears of the teardown only after EGL has destroyed the context.
        notifyContextDestroyIfNeeded();
    }

}
