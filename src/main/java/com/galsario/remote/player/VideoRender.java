/*
 * A worker thread that pulls remote desktop frames from a VideoRenderCanvas into an RGB_565 bitmap
 * and draws them, offset and scaled, onto a SurfaceHolder's canvas. The run loop fills the bitmap,
 * and on a size change it swaps in a new bitmap. setZoom may be called from another thread and
 * redraws at once, so the bitmap, video size and zoom are guarded by this object's lock. interrupt
 * stops the canvas renderer as well as the thread.
 */
package com.galsario.remote.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.galsario.remote.player.support.VideoRenderCanvas;
import com.galsario.remote.utils.StLogger;
import com.galsario.remote.utils.ThreadHelper;

public class VideoRender extends ThreadHelper
{
	private final StLogger mLogger = StLogger.instance(TAG, 3);

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mRectSrc = new Rect();
    private final Rect mRectDst = new Rect();

    private final VideoRenderCanvas mNativeRender;
    private SurfaceHolder mHolder;

    private int mVideoWidth;
    private int mVideoHeight;
    private Bitmap mBitmap;

    private float mOffsetLeft = 0.0f;
    private float mOffsetTop = 0.0f;
    private float mScale = 1.0f;

    public VideoRender(SurfaceHolder holder, int width, int height, VideoRenderCanvas render)
    {
        mNativeRender = render;
        mHolder = holder;
        mVideoWidth = width;
        mVideoHeight = height;
        mBitmap = createBitmap(width, height);

        setLogTag(TAG);
    }

    private Bitmap createBitmap(int width, int height)
    {
        // The width is rounded up to a multiple of 16, since + binds tighter than &: a width of
        // 1366 gives 1381 & 0xFFF0 = 1376.
        return Bitmap.createBitmap(width + 15 & 0xFFF0, height, Bitmap.Config.RGB_565);
    }

    @Override
    public void run()
    {
        if (mLogger.dable()) mLogger.d("VideoRender::run+");

        Rect rect = new Rect();
        int rv;
        while (!isInterrupted()) {
            // A return of 0 means a frame is ready in rect. A return of -2 means the frame size
            // changed, so the bitmap and the video size are rebuilt at that size. Any other value
            // ends the loop.
            rv = mNativeRender.getBitmap(mBitmap, rect);

            if (rv == 0) {
                // The rect filled by getBitmap selects the part of the bitmap used as the draw
                // source.
                mRectSrc.set(rect);
                drawBitmap();
            }
            else if (rv == -2) {
                // The new bitmap is made outside the lock, and the old one is recycled and swapped
                // under it, so drawBitmap never draws a recycled bitmap.
                Bitmap b = createBitmap(rect.width(), rect.height());
                synchronized (this) {
                    mBitmap.recycle();
                    mBitmap = b;
                    mVideoWidth = rect.width();
                    mVideoHeight = rect.height();
                }
            }
            else {
                break;
            }
        }

        if (mLogger.dable()) mLogger.d("VideoRender::run-");
    }

    @Override
    public void interrupt()
    {
        // The loop checks the interrupt flag only between getBitmap calls, so the native renderer
        // is stopped before the flag is set.
        mNativeRender.stop();
        super.interrupt();
    }

    /**
     * Runs on the render thread after each frame and on setZoom's caller thread; a null canvas is
     * only logged and the frame is skipped.
     */
    public void drawBitmap()
    {
        Canvas canvas = mHolder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.BLACK);
            synchronized (this) {
                // The destination is the video size scaled and offset: at 1280x720 with scale 1.5
                // and offsets (10, 20), it is (10, 20, 1930, 1100).
                mRectDst.set((int) mOffsetLeft,
                             (int) mOffsetTop,
                             (int) (mVideoWidth * mScale + mOffsetLeft),
                             (int) (mVideoHeight * mScale + mOffsetTop));
                canvas.drawBitmap(mBitmap, mRectSrc, mRectDst, mPaint);
            }
            mHolder.unlockCanvasAndPost(canvas);
        }
        else {
            if (mLogger.wable())
                mLogger.w("VideoRender::drawBitmap lock canvas failed");
        }
    }

    public void setZoom(float offsetLeft, float offsetTop, float zoomFactor)
    {
        synchronized (this) {
            mOffsetLeft = offsetLeft;
            mOffsetTop = offsetTop;
            mScale = zoomFactor;
        }
        // Redraws the last frame at once on the caller's thread, without waiting for the next
        // frame.
        drawBitmap();
    }

    private static final String TAG = "ST-Video";
}
