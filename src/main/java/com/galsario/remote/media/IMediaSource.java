/*
 * Describes a media source that a decoder reads from: getFormat gives the format the codec is
 * configured with, and readBuffer fills a ByteBuffer while recording its size, timestamp and flags
 * in BufferInfo.
 */
package com.galsario.remote.media;

import android.media.MediaFormat;

import com.galsario.remote.media.video.IMediaNode;

import java.nio.ByteBuffer;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

public interface IMediaSource extends IMediaNode {
    MediaFormat getFormat();

    @Keep
    @KeepClassMembers
    static class BufferInfo {
        public int size = 0;
        public long mark = 0;
        public int flags = 0;
    }

    int readBuffer(ByteBuffer byteBuffer, BufferInfo bufferInfo);

    void close();
}
