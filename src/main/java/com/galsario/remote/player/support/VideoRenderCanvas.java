/*
 * Java face of a native renderer that copies frame content into an Android Bitmap over a given
 * Rect and returns an int status.
 */
package com.galsario.remote.player.support;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.galsario.remote.SessionContext;

public class VideoRenderCanvas extends VideoRenderJNI
{
    public VideoRenderCanvas( SessionContext context )
    {
        super( context );
    }

    public static final int ERROR_BUFFER_TOO_SMALL = -2;

    public static final int ERROR_HALT = -1;

    public native int getBitmap( Bitmap bitmap, Rect rect );
}
