/*
 * Drives an EGL surface and context through a state machine in which each State has an AState
 * object, and its overrides are the only calls allowed in that state. External calls
 * (attachSurface, detachSurface, close, enqueueTask) and repeated loopOnce calls move
 * mCurrentState from IDLE through STARTING, WAIT_FOR_RESOURCES and EXECUTING to STOPPED. Along the
 * way the factory creates and destroys the EGL objects, and the renderer gets lifecycle callbacks
 * and draws. A true return means the state changed or more work is ready; false means there is
 * nothing to do until another call arrives.
 */
package com.galsario.remote.graphics.egl;

import java.util.LinkedList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class RenderLoop {
    protected IRenderFactory mFactory;
    protected IRenderer mRenderer;
    protected EGLSurface mSurface = EGL10.EGL_NO_SURFACE;
    protected EGLContext mContext = EGL10.EGL_NO_CONTEXT;
    /**
     * Frames still owed to the renderer. EXECUTING draws one per loopOnce and stops returning true
     * once this reaches 0.
     */
    private int mPendingFrames;
    /**
     * Tasks are appended by enqueueTask and popped from the front, so they run in arrival order at
     * the start of an EXECUTING or STOPPING loopOnce.
     */
    private final LinkedList<Runnable> mTaskQueue = new LinkedList<Runnable>();

    /**
     * Field initializers run before this body, including mEGL and mDisplay declared at the bottom,
     * so the default display is already fetched here. The two-element array receives the EGL
     * version numbers, and a failed initialization throws with the EGL error code.
     */
    protected RenderLoop() {
        int[] results = new int[2];
        if (!mEGL.eglInitialize(mDisplay, results)) {
            throw new UnsupportedOperationException(
                "EGL initialization failed: " + mEGL.eglGetError());
        }
    }

    public void setRenderer(IRenderer r) {
        mRenderer = r;
    }

    /**
     * Hands the EGL instance to the factory so it creates surfaces and contexts through the same
     * EGL. A null factory is stored without that step.
     */
    public void setFactory(IRenderFactory f) {
        mFactory = f;
        if (f != null)
            f.setEGL(mEGL);
    }

    /**
     * Requests a single frame only when none is pending, so calls do not stack up. With 3 frames
     * pending after attachSurface, the count stays 3.
     */
    protected void invalidate() {
        if (mPendingFrames == 0)
            mPendingFrames = 1;
    }

    /**
     * Destroys the surface at most once and resets the field, so the emptiness check in
     * attachSurface passes again afterwards.
     */
    private void ensureSurfaceDestroyed() {
        if (mSurface != EGL10.EGL_NO_SURFACE) {
            mFactory.destroySurface(mDisplay, mSurface);
            mSurface = EGL10.EGL_NO_SURFACE;
        }
    }

    /**
     * Every operation throws UnsupportedOperationException unless a state overrides it. A call
     * made in the wrong state therefore fails instead of being silently ignored.
     */
    protected abstract class AState {
        public final State eState;

        public AState(State eState) {
            this.eState = eState;
        }

        public boolean start() {
            throw new UnsupportedOperationException();
        }

        public boolean close() {
            throw new UnsupportedOperationException();
        }

        public boolean attachSurface(Object surface) {
            throw new UnsupportedOperationException();
        }

        public boolean detachSurface() {
            throw new UnsupportedOperationException();
        }

        public boolean loopOnce() {
            throw new UnsupportedOperationException();
        }

        public boolean enqueueTask(Runnable r) {
            throw new UnsupportedOperationException();
        }
    }

    protected enum State {
        IDLE,
        STARTING,
        WAIT_FOR_RESOURCES,
        EXECUTING,
        SURFACE_DETACHING,
        STOPPING,
        STOPPED,
    }

    protected final AState mIdleState = new AState(State.IDLE) {
        @Override public boolean start() {
            mCurrentState = mStartingState;
            return true;
        }
    };

    protected final AState mStartingState = new AState(State.STARTING) {
        @Override public boolean close() {
            mCurrentState = mStoppedState;
            return true;
        }

        // Moves on without touching EGL, so the first loop iteration after start only reaches
        // WAIT_FOR_RESOURCES.
        @Override public boolean loopOnce() {
            mCurrentState = mWaitingForResourceState;
            return true;
        }
    };

    protected final AState mWaitingForResourceState = new AState(State.WAIT_FOR_RESOURCES) {
        // Only one surface may be attached; a second attach or a failed creation throws. Setting
        // three pending frames makes EXECUTING draw three times once the surface is live.
        @Override public boolean attachSurface(Object surface) {
            if (mSurface != EGL10.EGL_NO_SURFACE)
                throw new UnsupportedOperationException();
            mSurface = mFactory.createSurface(mDisplay, surface, mContext);
            if (mSurface == EGL10.EGL_NO_SURFACE)
                throw new UnsupportedOperationException();
            mPendingFrames = 3;
            return true;
        }

        @Override public boolean detachSurface() {
            ensureSurfaceDestroyed();
            return false;    // Nothing to be done
        }

        // Without a surface this returns false so the loop waits. With one, it reuses a context
        // kept across a surface detach or creates a new one, then binds both. It reports a new
        // context to the renderer only after it is current, and passes the surface's width and
        // height to onSurfaceChanged before entering EXECUTING.
        @Override public boolean loopOnce() {
            if (mSurface != EGL10.EGL_NO_SURFACE) {
                boolean hasContext = mContext != EGL10.EGL_NO_CONTEXT;
                if (!hasContext) {
                    mContext = mFactory.createContext(mDisplay, mSurface);
                    if (mContext == EGL10.EGL_NO_CONTEXT)
                        throw new UnsupportedOperationException();
                }

                if (!mEGL.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext)) {
                    throw new UnsupportedOperationException();
                }

                if (!hasContext)
                    mRenderer.onContextCreated(mEGL, mContext.getGL());

                // One buffer serves both queries; the width is copied out before the height query
                // overwrites it.
                int[] result = new int[1];
                if (!mEGL.eglQuerySurface(mDisplay, mSurface, EGL10.EGL_WIDTH, result)) {
                    throw new AssertionError();
                }
                int w = result[0];
                if (!mEGL.eglQuerySurface(mDisplay, mSurface, EGL10.EGL_HEIGHT, result)) {
                    throw new AssertionError();
                }
                int h = result[0];

                mRenderer.onSurfaceChanged(w, h);
                mCurrentState = mExecutingState;
                return true;
            } else {
                return false;
            }
        }

        // A context still held here means the surface was already detached, so STOPPING finishes
        // the teardown on the next loop. With no context, only a surface may remain; it is
        // destroyed before going straight to STOPPED.
        @Override public boolean close() {
            if (mContext != EGL10.EGL_NO_CONTEXT) {
                assert mSurface == EGL10.EGL_NO_SURFACE;
                mCurrentState = mStoppingState;
            } else {
                ensureSurfaceDestroyed();
                mCurrentState = mStoppedState;
            }
            return true;
        }

        @Override public boolean enqueueTask(Runnable r) {
            // Service the task queue upon entering mExecutingState
            mTaskQueue.add(r);
            return false;
        }
    };

    protected final AState mExecutingState = new AState(State.EXECUTING) {
        // Destroys the surface right away, but leaves unbinding the context to the next loopOnce,
        // in SURFACE_DETACHING.
        @Override public boolean detachSurface() {
            ensureSurfaceDestroyed();
            mCurrentState = mSurfaceDetachingState;
            return true;
        }

        // Runs queued tasks first, then spends one pending frame. A draw returning false consumes
        // the frame without swapping. For example, with 2 pending it draws, leaves 1 and returns
        // true; the next call leaves 0 and returns false.
        @Override public boolean loopOnce() {
            while (!mTaskQueue.isEmpty()) {
                mTaskQueue.pop().run();
            }

            if (mPendingFrames == 0)
                return false;

            mPendingFrames --;
            if (!mRenderer.draw()) {
                return mPendingFrames > 0;
            }
            if (mEGL.eglSwapBuffers(mDisplay, mSurface))
                return mPendingFrames > 0;

            // A failed swap is handled only when the context was lost. The renderer is warned, the
            // context is unbound and destroyed, and WAIT_FOR_RESOURCES creates a new one for the
            // still-attached surface. Any other error throws AssertionError.
            int err = mEGL.eglGetError();
            switch (err) {
            case EGL11.EGL_CONTEXT_LOST:
                mRenderer.onBeforeContextDestroy();
                mEGL.eglMakeCurrent(mDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                mFactory.destroyContext(mDisplay, mContext);
                mContext = EGL10.EGL_NO_CONTEXT;
                mRenderer.onContextDestroyed();
                mCurrentState = mWaitingForResourceState;
                return true;
            default:
                throw new AssertionError("unexpected error: " + err);
            }
        }

        @Override public boolean close() {
            mCurrentState = mStoppingState;
            return true;
        }

        @Override public boolean enqueueTask(Runnable r) {
            // Service the task queue in the same rendering loop cycle
            mTaskQueue.add(r);
            return true;
        }
    };

    protected final AState mSurfaceDetachingState = new AState(State.SURFACE_DETACHING) {
        // Unbinds only if a context is current. mContext is kept so WAIT_FOR_RESOURCES can bind it
        // to the next surface.
        @Override public boolean loopOnce() {
            if (mEGL.eglGetCurrentContext() != EGL10.EGL_NO_CONTEXT) {
                mEGL.eglMakeCurrent(mDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            }
            mCurrentState = mWaitingForResourceState;
            return true;
        }

        @Override public boolean close() {
            mCurrentState = mStoppingState;
            return true;
        }
    };

    protected final AState mStoppingState = new AState(State.STOPPING) {
        @Override public boolean detachSurface() {
            ensureSurfaceDestroyed();
            return false;
        }

        // Drains tasks while the context may still be current. It warns the renderer and unbinds
        // only when a context is current, then destroys the context and the surface and settles in
        // STOPPED.
        @Override public boolean loopOnce() {
            while (!mTaskQueue.isEmpty()) {
                mTaskQueue.pop().run();
            }

            if (mEGL.eglGetCurrentContext() != EGL10.EGL_NO_CONTEXT) {
                mRenderer.onBeforeContextDestroy();
                mEGL.eglMakeCurrent(mDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            }
            mFactory.destroyContext(mDisplay, mContext);
            mContext = EGL10.EGL_NO_CONTEXT;

            mRenderer.onContextDestroyed();
            ensureSurfaceDestroyed();
            mCurrentState = mStoppedState;
            return true;
        }
    };

    protected final AState mStoppedState = new AState(State.STOPPED) {
        // Returning false in this state lets the driving loop end.
        @Override public boolean loopOnce() {
            return false;
        }
    };

    /**
     * Declared after the state objects, so field order makes it start as mIdleState rather than
     * null.
     */
    protected AState mCurrentState = mIdleState;

    protected final EGL10 mEGL = (EGL10) EGLContext.getEGL();
    protected final EGLDisplay mDisplay = mEGL.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
}
