/*
 * Hands the holder's Surface to native code when it is created and withdraws it when destroyed;
 * surfaceChanged throws UnsupportedOperationException instead of resizing.
 */
package com.galsario.remote.player.support;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.galsario.remote.SessionContext;

public class VideoRenderNative extends VideoRenderTexture implements
        SurfaceHolder.Callback
{
    public VideoRenderNative( SessionContext context )
    {
        super( context );
    }

    @Override
    public void surfaceCreated( SurfaceHolder holder )
    {
        attachSurface( holder.getSurface() );
    }

    @Override
    public void surfaceDestroyed( SurfaceHolder holder )
    {
        detachSurface();
    }

    @Override
    public void surfaceChanged( SurfaceHolder holder, int format, int width,
            int height )
    {
        throw new UnsupportedOperationException();
    }

    private native void attachSurface( Surface surface );

    private native void detachSurface();
}
