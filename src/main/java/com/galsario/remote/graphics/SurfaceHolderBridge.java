/*
 * Forwards SurfaceHolder lifecycle events to a connected RenderThread as attachSurface and
 * detachSurface calls. mSurfaceAttached keeps every detach matched by an earlier attach. Events
 * that arrive with no thread connected are dropped.
 */
package com.galsario.remote.graphics;

import android.view.SurfaceHolder;

import com.galsario.remote.graphics.egl.RenderThread;

public class SurfaceHolderBridge implements SurfaceHolder.Callback {
    private RenderThread mThread;
    private boolean mSurfaceAttached;

    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        if (mThread != null) {
            mThread.attachSurface(holder);
            mSurfaceAttached = true;
        }
    }

    @Override
    public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mThread != null) {
            // A surface that existed before connect is never attached, so its changes are ignored
            // until the next surfaceCreated.
            if (!mSurfaceAttached)
                return;

            // A size or format change is applied by detaching and re-attaching the same holder.
            mThread.detachSurface();
            mThread.attachSurface(holder);
        }
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        if (mThread != null) {
            if (!mSurfaceAttached)
                return;

            mThread.detachSurface();
            mSurfaceAttached = false;
        }
    }

    public synchronized void connect(RenderThread t) {
        mThread = t;
        // A new thread starts detached and waits for the next surfaceCreated.
        mSurfaceAttached = false;
    }

    public synchronized void disconnect() {
        // Detaches the surface first, so the thread is not left holding a surface after it is
        // disconnected.
        if (mSurfaceAttached) {
            mThread.detachSurface();
            mSurfaceAttached = false;
        }
        mThread = null;
    }

}
