/*
 * Decodes AVC video with MediaCodec straight onto the holder's Surface, using two worker threads.
 * surfaceCreated keeps the Surface, calls native start and launches a control thread that runs
 * run(). Each time native readFormat succeeds, that thread builds a decoder from the kept width
 * and height, feeds it buffers filled by native readBuffer, and sends end of stream and tears the
 * decoder down once readBuffer fails. A second thread per decoder drains output buffers and
 * renders them to the Surface. surfaceDestroyed calls native stop and then waits for the control
 * thread to finish.
 */
package com.galsario.remote.player.support;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.galsario.remote.SessionContext;
import com.galsario.remote.media.IMediaSource;
import com.galsario.remote.utils.StLogger;

import java.nio.ByteBuffer;

import proguard.annotation.Keep;

public class VideoRenderJellybean extends VideoRenderTexture implements
        Runnable
{
    public VideoRenderJellybean( SessionContext context )
    {
        super( context );
    }

    private static final String TAG = "ST-Video";

    public static final String MIME_VIDEO_AVC = "video/avc";

    private native boolean readFormat();

    private native boolean readBuffer( ByteBuffer buffer,
            IMediaSource.BufferInfo bufferInfo );

    private final static StLogger mLogger = StLogger.instance( TAG, 3 );

    @Override
    public void surfaceCreated( SurfaceHolder holder )
    {
        // The Surface must be stored before the control thread starts, because startCodec
        // configures the decoder with it.
        mSurface = holder.getSurface();
        start();
        mCodecControlThread = new Thread( this );
        mCodecControlThread.setName( "CodecControl" );
        mCodecControlThread.start();
    }

    @Override
    public void surfaceDestroyed( SurfaceHolder holder )
    {
        stop();
        // Retries the join after each interrupt, so this callback does not return while the
        // control thread is still running.
        while ( true )
        {
            try
            {
                mCodecControlThread.join();
                break;
            }
            catch ( InterruptedException e )
            {
                mLogger.w( "VideoRenderJellybean::surfaceDestroyed", e );
                continue;
            }
        }
        mCodecControlThread = null;
    }

    /**
     * Size changes are ignored; the decoder is sized from the stream's width and height, not the
     * view's.
     */
    @Override
    public void surfaceChanged( SurfaceHolder holder, int format, int width,
            int height )
    {

    }

    @Override
    public void run()
    {
        IMediaSource.BufferInfo bufferInfo = new IMediaSource.BufferInfo();
        // Each successful readFormat starts one decoder session; the outer loop ends only when
        // readFormat returns false.
        while ( readFormat() )
        {
            startCodec( mVideoWidth, mVideoHeight );
            while ( true )
            {
                // A timeout of -1 blocks until an input buffer frees up, so a negative index is
                // treated as impossible.
                int index = mMediaCodec.dequeueInputBuffer( -1 );
                if ( index < 0 )
                    throw new AssertionError(
                            "dequeueInputBuffer failed: " + index );
                // On false, the buffer index just dequeued is reused to carry the end-of-stream
                // marker rather than being left unqueued.
                if ( !readBuffer( mInputBuffers[index], bufferInfo ) )
                {
                    stopCodec( index );
                    break;
                }
                // bufferInfo.mark is passed as the presentation time, in microseconds as
                // MediaCodec expects.
                mMediaCodec.queueInputBuffer( index, 0, bufferInfo.size,
                        bufferInfo.mark, bufferInfo.flags );
            }
        }
        mLogger.w( "read format failed, exiting" );
    }

    /**
     * Suppresses the warning for the deprecated getInputBuffers call below.
     */
    @SuppressWarnings("deprecation")
    private void startCodec( int width, int height )
    {
        try
        {
            if ( mLogger.dable() )
                mLogger.d( "MediaFormat " + width + "x" + height );
            mMediaCodec = MediaCodec.createDecoderByType( MIME_VIDEO_AVC );
            MediaFormat format = MediaFormat
                    .createVideoFormat( MIME_VIDEO_AVC, width, height );
            // Passing the Surface makes the codec render decoded frames there; no crypto is used
            // and flags 0 configure a decoder.
            mMediaCodec.configure( format, mSurface, null, 0 );
            mMediaCodec.start();
            // Must follow start(); the indices returned by dequeueInputBuffer index into this
            // array.
            mInputBuffers = mMediaCodec.getInputBuffers();
            // The output thread starts only after the codec is running, since it reads mMediaCodec
            // straight away.
            mOutputThread = new Thread( mOutputRunnable );
            mOutputThread.start();
        }
        catch ( Throwable t )
        {
            // Rethrows checked exceptions such as IOException from createDecoderByType unchanged,
            // which ends the control thread.
            throw sneakyThrow( t );
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(
            Throwable t ) throws T
    {
        throw (T) t;
    }

    /**
     * Queues end of stream and joins the output thread before stop and release, so the drain loop
     * never touches a released codec.
     */
    private void stopCodec( int index )
    {
        if ( mMediaCodec != null )
        {
            mMediaCodec.queueInputBuffer( index, 0, 0, 0L,
                    MediaCodec.BUFFER_FLAG_END_OF_STREAM );
            while ( true )
            {
                try
                {
                    mOutputThread.join();
                    break;
                }
                catch ( InterruptedException e )
                {
                    if ( mLogger.eable() )
                    {
                        mLogger.e( "join output thread", e );
                    }
                }
            }
            mMediaCodec.stop();
            mMediaCodec.release();
            // Null marks that no codec is active, so a second stopCodec does nothing.
            mMediaCodec = null;
        }
    }

    private Surface mSurface;

    private MediaCodec mMediaCodec;

    private ByteBuffer[] mInputBuffers;

    private Thread mCodecControlThread;

    private Thread mOutputThread;

    @Keep
    private int mVideoWidth;

    @Keep
    private int mVideoHeight;

    /**
     * Drains output for the current codec, waiting up to 50000 microseconds (50 ms) per poll.
     * Try-again and format or buffer change codes simply poll again. Any other negative code, an
     * IllegalStateException, or an end-of-stream buffer ends the loop.
     */
    private final Runnable mOutputRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            while ( true )
            {
                int rv = 0;
                try
                {
                    rv = mMediaCodec.dequeueOutputBuffer( bufferInfo, 50000 );
                }
                catch ( IllegalStateException e )
                {
                    if ( mLogger.dable() )
                        mLogger.d( "queue output buffer  error " + rv );

                    break;
                }
                if ( rv < 0 )
                {
                    switch ( rv )
                    {
                        case MediaCodec.INFO_TRY_AGAIN_LATER:
                            continue;
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                            continue;
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                            continue;
                        default:
                            mLogger.e( "unexpected return value: " + rv );
                            break;
                    }
                    break;
                }
                else
                {
                    if ( ( bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM ) > 0 )
                    {
                        if ( mLogger.dable() )
                            mLogger.d( "EOS received, exit output loop" );
                        mMediaCodec.releaseOutputBuffer( rv, false );
                        break;
                    }
                    // Releasing with render true shows the frame on the configured Surface; the
                    // end-of-stream buffer above is released unrendered.
                    mMediaCodec.releaseOutputBuffer( rv, true );
                }
            }
        }
    };
}
