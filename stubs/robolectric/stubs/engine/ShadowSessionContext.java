package stubs.engine;

import com.galsario.remote.SessionContext;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.Consts;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Part of the engine stand-in (see Engine): the session's native side. The render, decoder and
 * thread types are those the client set through its render-type, decoder-type and multi-core
 * options.
 */
@Implements(SessionContext.class)
public class ShadowSessionContext {

	@Implementation
	protected int realize(int sid) {
		return 0;
	}

	@Implementation
	protected int getRenderObject() {
		return Engine.get().renderObject();
	}

	@Implementation
	protected int getRenderType() {
		return Engine.get().option(Consts.CLIENT_OPT_RENDER_TYPE, SessionContext.RENDER_TYPE_CANVAS);
	}

	@Implementation
	protected int getDecoderType() {
		return Engine.get().option(Consts.CLIENT_OPT_DECODER_TYPE, SessionContext.DECODER_TYPE_COMMON);
	}

	@Implementation
	protected int getThreadType() {
		return Engine.get().option(Consts.CLIENT_OPT_MULTI_CORE, Common.DECODER_SINGLE_THREAD);
	}

	@Implementation
	protected boolean isSupportResize() {
		return true;
	}

	@Implementation
	protected void _setZoom(float width, float height, float ratio) {
		Engine e = Engine.get();
		e.zoomX = width;
		e.zoomY = height;
		e.zoom = ratio;
	}
}
