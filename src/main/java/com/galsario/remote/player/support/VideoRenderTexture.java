/*
 * Abstract base that joins the native render handle with SurfaceHolder callbacks, which subclasses
 * implement.
 */
package com.galsario.remote.player.support;

import android.view.SurfaceHolder;

import com.galsario.remote.SessionContext;

public abstract class VideoRenderTexture extends VideoRenderJNI implements
        SurfaceHolder.Callback
{
    public VideoRenderTexture( SessionContext context )
    {
        super( context );
    }
}
