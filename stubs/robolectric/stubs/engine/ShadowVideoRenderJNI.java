package stubs.engine;

import com.galsario.remote.player.support.VideoRenderJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Part of the engine stand-in (see Engine): a native renderer runs between start and stop.
 */
@Implements(VideoRenderJNI.class)
public class ShadowVideoRenderJNI {
	volatile boolean running;

	@Implementation
	protected void start() {
		running = true;
	}

	@Implementation
	protected void stop() {
		running = false;
	}
}
