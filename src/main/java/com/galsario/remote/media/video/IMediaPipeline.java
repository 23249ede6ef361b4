/*
 * Receives a node's events: start, output format change, each output with its timestamp in
 * microseconds, and end of output.
 */
package com.galsario.remote.media.video;

import android.media.MediaFormat;

public interface IMediaPipeline {
    void onNodeStart(IMediaNode node);

    void onNodeFormatChange(IMediaNode node, MediaFormat format);

    void onNodeOutputEnd(IMediaNode node);

    void onNodeOutput(IMediaNode node, long markUs);
}
