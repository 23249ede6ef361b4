/*
 * Bridges a ZoomState observable to a desktop renderer: on each notification it reads zoom and
 * integer offsets and passes them to setZoom.
 */
package com.galsario.remote.player;

import com.galsario.remote.zoom.ZoomState;

import java.util.Observable;
import java.util.Observer;

public class RendererZoomListener implements Observer
{
    private final IDesktopRenderer mRenderer;

    public RendererZoomListener(IDesktopRenderer renderer)
    {
        mRenderer = renderer;
    }

    public void update(Observable observable, Object data)
    {
        // The cast requires this observer to be registered only on ZoomState instances.
        ZoomState state = (ZoomState) observable;

        float zoom = state.getZoom();
        int scrollX = state.getOffsetLeft();
        int scrollY = state.getOffsetTop();
        mRenderer.setZoom(scrollX, scrollY, zoom);
    }
}
