/*
 * Contract shared by the canvas and GL desktop views for embedding, surface size reports, pan and
 * zoom, and pause and resume.
 */
package com.galsario.remote.player;

import android.view.ViewGroup;

public interface IDesktopRenderer
{
    interface Callback
    {
        void onSurfaceChanged(int width, int height);
    }

    void setCallback(Callback callback);

    void setTargetView(ViewGroup view, ViewGroup.LayoutParams lp);

    void setZoom(float offsetLeft, float offsetTop, float zoomFactor);

    boolean pause();

    boolean resume();
}
