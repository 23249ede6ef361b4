/*
 * Shows remote desktop video with OpenGL ES 1.1: a VideoRenderTexture is given a Surface backed by
 * a SurfaceTexture, and each frame that arrives on it requests a redraw of one textured quad. The
 * GL context callbacks create, attach, detach and release the GL texture and the SurfaceTexture in
 * step with the context. On API 16 and later the SurfaceTexture is detached and reattached across
 * context loss instead of being rebuilt. Pan and zoom are written by setZoom and read by draw
 * under the object's lock, and pause tears the SurfaceTexture down through a blocking task.
 */
package com.galsario.remote.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11;
import android.opengl.GLES11Ext;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.galsario.remote.SessionContext;
import com.galsario.remote.graphics.GLSurfaceViewBridge;
import com.galsario.remote.graphics.SurfaceHolderImpl;
import com.galsario.remote.graphics.egl.IRenderer;
import com.galsario.remote.player.support.VideoRenderJellybean;
import com.galsario.remote.player.support.VideoRenderNative;
import com.galsario.remote.player.support.VideoRenderTexture;
import com.galsario.remote.utils.StLogger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Objects;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.opengles.GL;

public class DesktopTextureView implements IRenderer, IDesktopRenderer
{
    private static final String TAG = "ST-Video";

    private static final StLogger mLogger = StLogger.instance(TAG, 3);

    /**
     * Filled from SurfaceTexture.getTransformMatrix on every frame and loaded as the GL texture
     * matrix.
     */
    private final float[] mTextureMatrix = new float[16];
    private final SurfaceHolderImpl mSurfaceTextureHolder = new SurfaceHolderImpl();

    /**
     * True whenever no SurfaceTexture is attached to the current GL context: before the first
     * context, after a detach and after a release.
     */
    private boolean mSurfaceTextureDetached = true;
    /**
     * Holds the GL texture name; 0 means none is owned, and onContextCreated checks this before
     * generating one.
     */
    private final int[] mTextureName = new int[1];

    private GLSurfaceViewBridge mView;
    private SurfaceTexture mSurfaceTexture;
    private VideoRenderTexture mRenderer;

    private FloatBuffer mVertices;
    private FloatBuffer mTexCoords;

    private IDesktopRenderer.Callback mCallback;
    private ViewGroup mTargetView;
    /**
     * Pan offsets and zoom are guarded by this object's lock because setZoom and draw may run on
     * different threads.
     */
    private float mOffsetX;
    private float mOffsetY;
    private float mZoom;

    public DesktopTextureView(Context context, SessionContext ssctx, int rendermode)
    {
        mView = new GLSurfaceViewBridge(context);
        mView.getHolder().addCallback(mSurfaceHolderCallback);
        mView.setZOrderMediaOverlay(true);
        mView.setPreserveEGLContextOnPause(true);
        mView.setEGLConfigChooser(false);
        mView.setRenderer(this);
        mView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // Zoom starts at identity and offsets start at 0 until setZoom is called.
        mZoom = 1.0f;

        // The Jelly Bean render type selects VideoRenderJellybean; every other value selects
        // VideoRenderNative.
        if (rendermode == SessionContext.RENDER_TYPE_JELLYBEAN)
            mRenderer = new VideoRenderJellybean(ssctx);
        else
            mRenderer = new VideoRenderNative(ssctx);

        // The renderer is registered on this holder, which createSurfaceTexture attaches a Surface
        // to and destroySurfaceTexture detaches it from.
        mSurfaceTextureHolder.addCallback(mRenderer);

        int width = ssctx.getDisplayWidth();
        int height = ssctx.getDisplayHeight();
        // The quad covers the remote display in its own pixel units, with corners in fan order
        // top-left, top-right, bottom-right, bottom-left under the projection set in
        // onSurfaceChanged.
        mVertices = ByteBuffer.allocateDirect(8 * 32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mVertices.put(new float[]{0, 0, width, 0, width, height, 0, height});
        ((Buffer) mVertices).position(0);

        mTexCoords = ByteBuffer.allocateDirect(8 * 32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Texture V runs opposite to vertex Y, so the corner at (0,0) samples (0,1) and the corner
        // at (0,height) samples (0,0).
        mTexCoords.put(new float[]{0, 1, 1, 1, 1, 0, 0, 0});
        ((Buffer) mTexCoords).position(0);
    }

    @Override
    public boolean draw()
    {
        GLES11.glClear(GLES11.GL_COLOR_BUFFER_BIT);

        // Latches the newest frame into the external texture; this must run on the thread that
        // owns the GL context the SurfaceTexture is attached to.
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mTextureMatrix);
        GLES11.glMatrixMode(GLES11.GL_TEXTURE);
        GLES11.glLoadMatrixf(mTextureMatrix, 0);

        float offx;
        float offy;
        float scale;
        // Values are copied under the lock so one frame never mixes the offsets and zoom of two
        // different setZoom calls.
        synchronized (this) {
            offx = mOffsetX;
            offy = mOffsetY;
            scale = mZoom;
        }

        GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
        GLES11.glLoadIdentity();
        // Translate then scale maps a quad vertex (x, y) to (x*scale+offx, y*scale+offy); with
        // scale 2 and offsets (-100, -50), the corner (1280, 720) lands at (2460, 1390).
        GLES11.glTranslatef(offx, offy, 0.0f);
        GLES11.glScalef(scale, scale, 1.0f);

        GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 0, mVertices);
        GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, mTexCoords);
        GLES11.glDrawArrays(GLES11.GL_TRIANGLE_FAN, 0, 4);

        return true;
    }

    @Override
    public void onSurfaceChanged(int width, int height)
    {
        if (mLogger.dable())
            mLogger.d("DesktopTextureView::onSurfaceChanged width:" + width + " height:" + height);

        // The orthographic projection puts the origin at the view's top-left with Y growing
        // downwards, so at zoom 1 one unit equals one view pixel.
        GLES11.glViewport(0, 0, width, height);
        GLES11.glMatrixMode(GLES11.GL_PROJECTION);
        GLES11.glLoadIdentity();
        GLES11.glOrthof(0, width, height, 0, 0.0f, 1.0f);
    }

    @Override
    public void onContextCreated(EGL unuseEGL, GL unsuseGL)
    {
        mLogger.d("DesktopTextureView::onSurfaceCreated");

        // External OES texturing is needed to sample a SurfaceTexture's image; GL_REPLACE further
        // down makes the texel color replace the black glColor4f.
        GLES11.glEnable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        GLES11.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES11.glClear(GLES11.GL_COLOR_BUFFER_BIT);
        GLES11.glColor4f(0, 0, 0, 1);

        GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
        GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);

        // A nonzero name here means the previous context's texture was never cleared by
        // onBeforeContextDestroy or onContextDestroyed.
        if (mTextureName[0] == 0) {
            GLES11.glGenTextures(1, mTextureName, 0);
        }
        else {
            throw new AssertionError("we have a leaked GL texture");
        }

        // With no SurfaceTexture, a new one is built on the fresh name; otherwise the one kept by
        // a detach is reattached to it, which requires it to be detached.
        if (mSurfaceTexture == null) {
            createSurfaceTexture();
        }
        else {
            if (!mSurfaceTextureDetached)
                throw new AssertionError("SurfaceTexture is not in detached state");
            mSurfaceTexture.attachToGLContext(mTextureName[0]);
            mSurfaceTextureDetached = false;
        }

        GLES11.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureName[0]);
        GLES11.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
        GLES11.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
        GLES11.glTexEnvi(GLES11.GL_TEXTURE_ENV, GLES11.GL_TEXTURE_ENV_MODE, GLES11.GL_REPLACE);
    }

    @Override
    public void onContextDestroyed()
    {
        mLogger.d("DesktopTextureView::onContextDestroyed");

        // Only a SurfaceTexture that is still attached is released here; one detached in
        // onBeforeContextDestroy survives for reattachment.
        if (!mSurfaceTextureDetached) {
            destroySurfaceTexture();
            mTextureName[0] = 0;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBeforeContextDestroy()
    {
        mLogger.d("DesktopTextureView::onBeforeContextDestroy");

        // Detaching keeps the SurfaceTexture and its Surface alive for the next context;
        // detachFromGLContext exists only from API 16, so older versions release the
        // SurfaceTexture instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mSurfaceTexture.detachFromGLContext();
            mSurfaceTextureDetached = true;
        }
        else {
            destroySurfaceTexture();
        }
        // Zeroing the name lets the next onContextCreated pass its leak check.
        GLES11.glDeleteTextures(1, mTextureName, 0);
        mTextureName[0] = 0;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void createSurfaceTexture()
    {
        // The SurfaceTexture is bound to the texture name current at creation, and the frame
        // listener makes each queued frame request a render.
        mSurfaceTexture = new SurfaceTexture(mTextureName[0]);
        mSurfaceTextureDetached = false;
        mSurfaceTexture.setOnFrameAvailableListener(mOnFrameAvailableListener);
        mSurfaceTextureHolder.attachSurface(new Surface(mSurfaceTexture));
    }

    private void destroySurfaceTexture()
    {
        // The holder drops the Surface before the SurfaceTexture behind it is released.
        mSurfaceTextureHolder.detachSurface();
        mSurfaceTexture.release();
        mSurfaceTexture = null;
        mSurfaceTextureDetached = true;
    }

    @Override
    public boolean pause()
    {
        mView.onPause();
        mView.close();

        if (mSurfaceTexture != null) {
            // Runs destroySurfaceTexture as a RendererNotify task; waitFinish blocks this thread
            // until it has finished, so the SurfaceTexture is gone when pause returns.
            GLSurfaceViewBridge.RendererNotify closeTask = Objects.requireNonNull(mView).new RendererNotify() {
                protected void call() {
                    destroySurfaceTexture();
                }
            };

            closeTask.send();
            closeTask.waitFinish();
        }

        return true;
    }

    @Override
    public boolean resume()
    {
        mView.onResume();
        return true;
    }

    @Override
    public void setZoom(float left, float top, float zoom)
    {
        synchronized (this) {
            mOffsetX = left;
            mOffsetY = top;
            mZoom = zoom;
        }
        // With RENDERMODE_WHEN_DIRTY nothing redraws on its own, so a zoom change must request a
        // frame.
        mView.requestRender();
    }

    @Override
    public void setCallback(Callback callback)
    {
        mCallback = callback;
    }

    @Override
    public void setTargetView(ViewGroup view, ViewGroup.LayoutParams lp)
    {
        // The view leaves its previous parent first, then is added at index 0 so it sits beneath
        // the parent's other children; a null view just detaches it.
        if (mTargetView != null)
            mTargetView.removeView(mView);

        mTargetView = view;

        if (mTargetView != null)
            mTargetView.addView(mView, 0, lp);
    }

    private final SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder)
        {
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
        {
            // mCallback must be set through setCallback before the surface is first sized.
            mCallback.onSurfaceChanged(width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder)
        {
        }
    };

    private final SurfaceTexture.OnFrameAvailableListener mOnFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture)
        {
            // Because the view renders only when dirty, each frame arriving in the SurfaceTexture
            // must request a draw.
            mView.requestRender();
        }
    };
}
