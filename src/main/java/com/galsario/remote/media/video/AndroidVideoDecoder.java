/*
 * Decodes video from an IMediaSource with MediaCodec and renders the frames onto a SurfaceHolder's
 * surface. The codec starts once a source is attached and a surface exists, and stops when either
 * goes away. The synchronized entry points are the only callers of the private start and stop
 * helpers. While running, one thread feeds source buffers into the codec and another drains
 * decoded frames to the surface, reporting format changes, frame timestamps and end of stream to
 * the IMediaPipeline, which setPipeline must supply before any start.
 */
package com.galsario.remote.media.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.galsario.remote.media.IMediaSource;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AndroidVideoDecoder implements IMediaNode, SurfaceHolder.Callback {
    static private final String TAG = "ST-Video";

    class InputRunner extends RunnerThread {
        public InputRunner() {
            start();
        }

        @Override
        public void run() {
            MediaCodec decoder = mCodec;
            IMediaSource source = mSource;

            ByteBuffer[] inputs = decoder.getInputBuffers();
            IMediaSource.BufferInfo info = new IMediaSource.BufferInfo();
            int index;
            do {
                // A timeout of -1 blocks until an input buffer frees up; -1 as a result is
                // retried, and any other negative is treated as impossible.
                index = decoder.dequeueInputBuffer(-1);

                final int INFO_TRY_AGAIN_LATER = -1;

                switch (index) {
                    case INFO_TRY_AGAIN_LATER:
                        continue;
                    default:
                        if (index >= 0)
                            break;
                        else
                            throw new AssertionError("unexpected result: " + index);
                }

                // The source's return value, or close(), only decides whether to stop; info.size is
                // what is queued.
                int size = source.readBuffer(inputs[index], info);
                // mHalt is set by close() from another thread; a source returning 0 or less also
                // ends the stream.
                if (size <= 0 || mHalt)
                    break;
                decoder.queueInputBuffer(index, 0, info.size, info.mark, info.flags);
            } while (true);

            // The buffer dequeued last was never queued, so it carries the empty end-of-stream
            // marker that lets the output runner finish.
            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    class OutputRunner extends RunnerThread {
        public OutputRunner() {
            start();
        }

        @Override
        public void run() {
            MediaCodec decoder = mCodec;
            IMediaPipeline pipeline = mPipeline;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            do {
                // Blocks without timeout; only end of stream leaves this loop, since mHalt is
                // never checked here.
                int index = decoder.dequeueOutputBuffer(info, -1);

                final int INFO_TRY_AGAIN_LATER = -1;
                final int INFO_OUTPUT_FORMAT_CHANGED = -2;
                final int INFO_OUTPUT_BUFFERS_CHANGED = -3;

                switch (index) {
                    case INFO_TRY_AGAIN_LATER:
                    case INFO_OUTPUT_BUFFERS_CHANGED:
                        continue;

                    case INFO_OUTPUT_FORMAT_CHANGED:
                        pipeline.onNodeFormatChange(AndroidVideoDecoder.this, decoder.getOutputFormat());
                        continue;
                }

                if (index < 0) {
                    throw new AssertionError("unexpected result: " + index);
                }

                // The end-of-stream buffer is dropped unrendered, and the thread ends after the
                // pipeline is told.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
                    decoder.releaseOutputBuffer(index, false);
                    pipeline.onNodeOutputEnd(AndroidVideoDecoder.this);
                    break;
                }

                decoder.releaseOutputBuffer(index, true);
                pipeline.onNodeOutput(AndroidVideoDecoder.this, info.presentationTimeUs);
            } while (true);
        }
    }

    private IMediaPipeline mPipeline;
    private MediaCodec mCodec;
    private Surface mSurface;
    private InputRunner mInput;
    private OutputRunner mOutput;
    private IMediaSource mSource;

    @Override
    public void setPipeline(IMediaPipeline pipeline) {
        mPipeline = pipeline;
    }

    /**
     * Precondition: no codec is running. Returns quietly while the surface or the source is
     * missing, so whichever of attachSource and surfaceCreated comes second does the start.
     */
    private void startCodec_l() {
        if (mCodec != null)
            throw new AssertionError();

        if (mSurface == null || mSource == null)
            return;

        MediaFormat format = mSource.getFormat();

        try {
            mCodec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        } catch (IOException e) {
            // The IOException goes out unchanged; the throw keyword only tells the compiler that
            // this branch ends.
            throw AndroidVideoDecoder.<RuntimeException>rethrow(e);
        }
        mCodec.configure(format, mSurface, null, 0);

        // The pipeline hears of the start before the codec and its threads run, so this comes
        // before any format or frame callback.
        mPipeline.onNodeStart(this);

        mCodec.start();
        mInput = new InputRunner();
        mOutput = new OutputRunner();
    }

    private void stopCodec_l() {
        if (mCodec == null)
            throw new AssertionError();

        // close() ends the input runner's loop at its next buffer, which then signals end of
        // stream to the output runner.
        mInput.close();
        mInput = null;
        // The output runner never reads mHalt, so this join lasts until the end-of-stream marker
        // from the input runner has been drained.
        mOutput.close();
        mOutput = null;

        // Stop and release come only after both threads have ended, so neither thread touches a
        // released codec.
        mCodec.stop();
        mCodec.release();
        mCodec = null;
    }

    /**
     * Precondition: no codec is running, since startCodec_l asserts it; while a surface exists,
     * call detachSource before attaching another source.
     */
    public synchronized void attachSource(IMediaSource source) {
        mSource = source;

        startCodec_l();
    }

    public synchronized void detachSource() {
        if (mCodec != null)
            stopCodec_l();

        mSource = null;
    }

    /**
     * Size changes leave the running codec alone.
     */
    @Override
    public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        mSurface = holder.getSurface();
        startCodec_l();
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        if (mCodec != null)
            stopCodec_l();

        mSurface = null;
    }

    // rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * close() asks the loop to stop, then waits until the thread ends, retrying through interrupts
     * instead of giving up.
     */
    static class RunnerThread extends Thread {
        /**
         * volatile so that the runner thread sees the flag set by the thread calling close().
         */
        volatile boolean mHalt;

        public void close() {
            mHalt = true;
            for (;;) {
                try {
                    join();
                }
                catch (InterruptedException e) {
                    continue;
                }
                break;
            }
        }
    }
}
