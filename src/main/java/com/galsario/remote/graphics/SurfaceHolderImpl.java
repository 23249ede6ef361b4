/*
 * Provides a minimal SurfaceHolder around a Surface that is supplied from code rather than by a
 * view. attachSurface and detachSurface must alternate, and each reports to the single registered
 * callback as surfaceCreated or surfaceDestroyed. Every Canvas, sizing and format operation throws
 * UnsupportedOperationException, so callers may only read getSurface and register a callback.
 */
package com.galsario.remote.graphics;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

public class SurfaceHolderImpl
        implements SurfaceHolder {
    private Surface mSurface;
    private Callback mCallback;

    public synchronized void attachSurface(Surface sf) {
        if (mSurface != null) {
            // Attaching twice without a detach in between throws.
            throw new IllegalStateException();
        }
        mSurface = sf;
        if (mCallback != null) {
            mCallback.surfaceCreated(this);
        }
    }

    public synchronized void detachSurface() {
        if (mSurface == null) {
            throw new IllegalStateException();
        }
        if (mCallback != null) {
            // The callback runs before the field is cleared, so it can still read getSurface
            // during surfaceDestroyed.
            mCallback.surfaceDestroyed(this);
        }
        mSurface = null;
    }

    @Override
    public synchronized void addCallback(Callback callback) {
        if (mCallback != null) {
            // Only one callback is held; a second addCallback throws until removeCallback clears
            // the first.
            throw new UnsupportedOperationException();
        }
        mCallback = callback;
    }

    @Override
    public synchronized void removeCallback(Callback cb) {
        if (mCallback != cb) {
            // The exact registered instance must be passed, otherwise the call throws.
            throw new IllegalArgumentException();
        }
        mCallback = null;
    }

    @Override
    public Surface getSurface() {
        // Returns null while no surface is attached.
        return mSurface;
    }

    @Override
    public Rect getSurfaceFrame() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isCreating() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Canvas lockCanvas() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFixedSize(int width, int height) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFormat(int format) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSizeFromLayout() {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public void setType(int type) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        throw new UnsupportedOperationException();
    }

}
