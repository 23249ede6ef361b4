/*
 * A pipeline stage that is told which pipeline receives its events.
 */
package com.galsario.remote.media.video;

public interface IMediaNode {
    void setPipeline(IMediaPipeline pipeline);
}
