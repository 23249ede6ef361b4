/*
 * Shows remote desktop video on a plain SurfaceView by drawing to its canvas. When the surface is
 * created, it starts a VideoRenderCanvas and a VideoRender thread sized to the session display,
 * which pulls frames from it and draws them. When the surface is destroyed, both are stopped and
 * the thread is joined. Zoom is forwarded to whichever thread is current, size changes go to the
 * callback, and pause and resume do nothing.
 */
package com.galsario.remote.player;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.galsario.remote.SessionContext;
import com.galsario.remote.player.support.VideoRenderCanvas;
import com.galsario.remote.utils.StLogger;

public class DesktopView implements SurfaceHolder.Callback, IDesktopRenderer
{
    private static final String TAG = "ST-View";
    private static final StLogger mLogger = StLogger.instance(TAG, 3);

    private ViewGroup mTargetView;
    private IDesktopRenderer.Callback mCallback;

    private final SessionContext mSession;
    private final SurfaceView mView;
    private VideoRender mVideo;

    private final VideoRenderCanvas mRenderNative;

    public DesktopView(Context context, SessionContext ssctx)
    {
        mView = new SurfaceView(context);
        mView.getHolder().addCallback(this);

        mSession = ssctx;
        mRenderNative = new VideoRenderCanvas(ssctx);
    }

    //--------------------------------------------------------------------------------------------------------------------------------
    // SurfaceHolder.Callback
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder)
    {
        if (mLogger.dable()) mLogger.d("DesktopView::surfaceCreated+");

        // The canvas renderer is started before the thread that reads bitmaps from it.
        mRenderNative.start();

        mVideo = new VideoRender(mView.getHolder(),
                                 mSession.getDisplayWidth(),
                                 mSession.getDisplayHeight(),
                                 mRenderNative);
        mVideo.start();

        if (mLogger.dable()) mLogger.d("DesktopView::surfaceCreated-");
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
    {
        if (mLogger.dable())
            mLogger.d("DesktopView::surfaceChanged+ format:" + format + " width:" + width + " height:" + height);

        // mCallback must be set through setCallback before the surface is first sized.
        mCallback.onSurfaceChanged(width, height);

        if (mLogger.dable()) mLogger.d("DesktopView::surfaceChanged-");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder)
    {
        if (mLogger.dable()) mLogger.d("DesktopView::surfaceDestroyed+");

        // VideoRender.interrupt also stops mRenderNative, so stopping it here first is repeated by
        // the next step.
        mRenderNative.stop();

        mVideo.interrupt();
        try {
            // Joining waits for the run loop to end so no thread draws on the holder after this
            // returns; an interrupted wait is ignored and mVideo is cleared anyway.
            mVideo.join();
        } catch (InterruptedException e) {}
        mVideo = null;

        if (mLogger.dable()) mLogger.d("DesktopView::surfaceDestroyed-");
    }

    @Override
    public void setZoom(float offsetLeft, float offsetTop, float zoomFactor)
    {
        // A local copy is taken so a concurrent surfaceDestroyed nulling mVideo cannot strike
        // between the check and the call.
        VideoRender render = mVideo;
        if (render != null)
            render.setZoom(offsetLeft, offsetTop, zoomFactor);
    }

    @Override
    public void setCallback(Callback callback)
    {
        mCallback = callback;
    }

    @Override
    public void setTargetView(ViewGroup view, ViewGroup.LayoutParams lp)
    {
        if (mTargetView != null)
            mTargetView.removeView(mView);

        mTargetView = view;

        if (mTargetView != null)
            mTargetView.addView(mView, 0, lp);
    }

    public void setSizeChanged(int w, int h, int oldw, int oldh)
    {
    }

    public boolean pause()
    {
        return true;
    }

    public boolean resume()
    {
        return true;
    }
}
