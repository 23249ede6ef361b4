package stubs.engine;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.galsario.remote.player.support.VideoRenderCanvas;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Part of the engine stand-in (see Engine): the canvas renderer's frames, drawn by the streamer.
 */
@Implements(VideoRenderCanvas.class)
public class ShadowVideoRenderCanvas extends ShadowVideoRenderJNI {

	@Implementation
	protected int getBitmap(Bitmap bitmap, Rect rect) {
		return Engine.get().frame(bitmap, rect, this);
	}
}
