/*
 * Native-backed renderer whose drawing, polling, surface sizing and zooming all run in native code
 * against the inherited render handle.
 */
package com.galsario.remote.player.support;

import com.galsario.remote.SessionContext;

public final class VideoRenderGL2 extends VideoRenderJNI
{
    public VideoRenderGL2( SessionContext context )
    {
        super( context );
    }

    public native boolean draw( int index );

    public native int poll();

    public final native void setSurfaceSize( int width, int height );

    public final native void zoom( float scale, float zoomX, float zoomY );
}
