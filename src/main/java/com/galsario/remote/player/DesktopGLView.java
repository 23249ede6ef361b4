/*
 * Shows the remote desktop in a GLSurfaceView backed by a native VideoRenderGL2 and an OpenGL ES 2
 * context, rendering only on request. A poller thread asks the native renderer what changed, then
 * either requests a redraw or queues a texture upload on the GL thread. The renderer also
 * schedules an extra redraw one second after each frame or size change. Surface creation starts
 * the native renderer and the poller before the GL thread gets the surface, and destruction stops
 * them afterwards. setCallback must be called before the first surfaceChanged.
 */
package com.galsario.remote.player;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.galsario.remote.SessionContext;
import com.galsario.remote.graphics.egl.ConfigComparator;
import com.galsario.remote.graphics.egl.GenericConfigChooser;
import com.galsario.remote.player.support.VideoRenderGL2;
import com.galsario.remote.utils.StLogger;
import com.galsario.remote.utils.ThreadHelper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class DesktopGLView extends GLSurfaceView implements IDesktopRenderer {
    private final VideoRenderGL2 mRenderJNI;
    private IDesktopRenderer.Callback mSurfaceCallback;
    private final StLogger mLogger = StLogger.instance("ST-View", 3);
    private ViewGroup mTargetView;
    private VideoRenderGL2Poller mPoller;



    public DesktopGLView(Context context, SessionContext session) {
        super(context);
        mRenderJNI = new VideoRenderGL2(session);
        setEGLContextFactory(new ContextFactory());

        final boolean translucent = false;

        // With translucent false, the config asks for 5-6-5 colour and no alpha; true would raise
        // all four sizes to 8.
        int redSize = 5;
        int greenSize = 6;
        int blueSize = 5;
        int alphaSize = translucent ? 8 : 0;
        int depthSize = 0;
        int stencilSize = 0;

        if (translucent) {
            redSize = blueSize = greenSize = 8;
        }

        // GLSurfaceView accepts the context factory and config chooser only before setRenderer,
        // and the render mode only after it.
        setEGLConfigChooser(new GLConfigChooser(redSize, greenSize, blueSize,
                alphaSize, depthSize, stencilSize));
        setRenderer(new GLRenderer());
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mLogger.dable()) {
            mLogger.d("DesktopGLView::surfaceDestroyed+");
        }

        // In super, the GL thread lets go of the surface first; only then are the native renderer
        // and the poller stopped.
        super.surfaceDestroyed(holder);
        mRenderJNI.stop();
        // interrupt only sets the flag that the poller checks after each poll returns.
        mPoller.interrupt();

        if (mLogger.dable()) {
            mLogger.d("DesktopGLView::surfaceDestroyed-");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mLogger.dable()) {
            mLogger.d("DesktopGLView::surfaceCreated+");
        }

        mRenderJNI.start();
        // Each surface gets a fresh poller; the one from the previous surface was interrupted in
        // surfaceDestroyed.
        mPoller = new VideoRenderGL2Poller();
        mPoller.start();

        super.surfaceCreated(holder);

        if (mLogger.dable()) {
            mLogger.d("DesktopGLView::surfaceCreated-");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        super.surfaceChanged(holder, format, w, h);

        mSurfaceCallback.onSurfaceChanged(w, h);
    }

    @Override
    public void onPause() {
        super.onPause();
        mRenderJNI.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        mRenderJNI.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean pause() {
        onPause();
        return true;
    }

    @Override
    public boolean resume() {
        onResume();
        return true;
    }

    @Override
    public void setZoom(float left, float top, float scale) {
        mRenderJNI.zoom(left, top, scale);
    }

    @Override
    public void setCallback(IDesktopRenderer.Callback callback) {
        mSurfaceCallback = callback;
    }

    @Override
    public void setTargetView(ViewGroup view, ViewGroup.LayoutParams lp) {
        if (mTargetView != null) {
            mTargetView.removeView(this);
        }

        mTargetView = view;

        if (mTargetView != null) {
            // Index 0 puts the view first among the parent's children, so later siblings draw over
            // it; a null view only detaches.
            mTargetView.addView(this, 0, lp);
        }
    }

    class GLRenderer implements GLSurfaceView.Renderer, Runnable {
        /**
         * True while a delayed redraw is posted, which keeps at most one pending at a time.
         */
        boolean mHaveTask;

        /**
         * Called on the GL thread while run executes on the UI thread, which is why both are
         * synchronized.
         */
        private synchronized void postRenderTask() {
            if (!mHaveTask) {
                mHaveTask = true;
                // Example: a frame at 0 s posts a redraw for 1 s, and a frame at 0.3 s finds one
                // pending and posts none. The redraw at 1 s draws again, which posts the next one,
                // so the view redraws at least once a second.
                postDelayed(this, 1000L);
            }
        }

        @Override
        public synchronized void run() {
            if (!mHaveTask)
                throw new IllegalStateException();

            requestRender();
            mHaveTask = false;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            if (mLogger.vable()) {
                mLogger.v("DesktopGLView::GLRenderer::onSurfaceCreated+");
            }

            mRenderJNI.draw(EVENT_SURFACE_CREATE);

            if (mLogger.vable()) {
                mLogger.v("DesktopGLView::GLRenderer::onSurfaceCreated-");
            }

        }

        @Override
        public void onSurfaceChanged(GL10 gl, int w, int h) {
            if (mLogger.vable()) {
                mLogger.v("DesktopGLView::GLRenderer::onSurfaceChanged+ width:" + w + " height:" + h);
            }
            // The size change also starts the one-second redraw cycle.
            mRenderJNI.setSurfaceSize(w, h);
            postRenderTask();
            if (mLogger.vable()) {
                mLogger.v("DesktopGLView::GLRenderer::onSurfaceChanged-");
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            mRenderJNI.draw(EVENT_RENDER);
            postRenderTask();
        }
    }

    final Runnable mUploadTextureTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the GL thread through queueEvent; a redraw follows only when the native
            // upload reports true.
            final boolean rv = mRenderJNI.draw(EVENT_TEXTURE_UPDATE);
            if (rv) {
                requestRender();
            }
        }
    };

    class VideoRenderGL2Poller extends ThreadHelper {
        @Override
        public void run() {
            if (mLogger.dable()) {
                mLogger.d("DesktopGLView::VideoRenderGL2Poller::run+");
            }

            while (!isInterrupted()) {
                // A negative result ends polling; otherwise it is a mask of MODELVIEW_BIT and
                // TEXTURE_BIT.
                int dirty_bits = mRenderJNI.poll();

                if (dirty_bits < 0)
                    break;

                if ((dirty_bits & MODELVIEW_BIT) > 0) {
                    requestRender();
                    // With both bits set, only the redraw is requested. For example, 3 requests a
                    // render, 2 queues an upload, and 0 does nothing and polls again.
                    continue;
                }

                if ((dirty_bits & TEXTURE_BIT) > 0) {
                    queueEvent(mUploadTextureTask);
                }
            }

            if (mLogger.dable()) {
                mLogger.d("DesktopGLView::VideoRenderGL2Poller::run-");
            }
        }
    }

    private static class ContextFactory implements GLSurfaceView.EGLContextFactory {
        private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            // Asks for client version 2, an OpenGL ES 2 context that shares objects with no other
            // context.
            int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            return context;
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    public static final int MODELVIEW_BIT = 0x01;
    public static final int TEXTURE_BIT = 0x02;

    /**
     * Event codes passed to the native draw call to say which step the GL thread is in.
     */
    public static final int EVENT_SURFACE_CREATE = 1;
    public static final int EVENT_SURFACE_DESTROY = 2;
    public static final int EVENT_TEXTURE_UPDATE = 3;
    public static final int EVENT_RENDER = 4;

    /**
     * Takes the configs with at least the given colour sizes and prefers the given depth and
     * stencil sizes among them.
     */
    private static class GLConfigChooser extends GenericConfigChooser implements GLSurfaceView.EGLConfigChooser {
        public GLConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
            super(r, g, b, a);
            setComparator(new ConfigComparator(
                    new ConfigComparator.PreferIntegerValue(EGL10.EGL_DEPTH_SIZE, depth),
                    new ConfigComparator.PreferIntegerValue(EGL10.EGL_STENCIL_SIZE, stencil)));
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            // Adapts the generic chooser to GLSurfaceView's config chooser interface.
            return choose(egl, display);
        }
    }
}
