/*
 * Base for the native renderers: keeps the session and copies its render object handle into a
 * field that native start and stop share.
 */
package com.galsario.remote.player.support;

import com.galsario.remote.SessionContext;

import proguard.annotation.Keep;

public abstract class VideoRenderJNI
{
    protected final SessionContext mContext;

    public VideoRenderJNI( SessionContext context )
    {
        mContext = context;
        pRenderObject = context.getRenderObject();
    }

    final public native void start();

    final public native void stop();

    @Keep
    protected int pRenderObject;
}
