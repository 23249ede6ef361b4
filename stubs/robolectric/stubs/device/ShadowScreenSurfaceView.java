package stubs.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's display, part of the device stand-in: a SurfaceView's surface is a
 * bitmap the size of the screen. It is created when the view is attached to its window and
 * destroyed when it is detached, as on a device; Screen.last() gives the latest one.
 */
@Implements(SurfaceView.class)
public class ShadowScreenSurfaceView extends ShadowSurfaceView {
	@RealObject
	private SurfaceView mView;
	private final ScreenHolder mHolder = new ScreenHolder();

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return mHolder;
	}

	@Override
	@Implementation
	protected void onAttachedToWindow() {
		// No EGL runs here, so a GL surface is never created; its views wait for one.
		if (mView instanceof GLSurfaceView)
			return;
		DisplayMetrics dm = mView.getResources().getDisplayMetrics();
		// The surface takes the display's size, not the view's size as on a device; setFixedSize
		// is ignored.
		mHolder.create(dm.widthPixels, dm.heightPixels);
	}

	@Implementation
	protected void onDetachedFromWindow() {
		mHolder.destroy();
		Shadow.directlyOn(mView, SurfaceView.class, "onDetachedFromWindow");
	}

	/** GLSurfaceViews, as SurfaceViews whose surface never comes; their GL thread is not driven. */
	@Implements(GLSurfaceView.class)
	public static class ShadowScreenGLSurfaceView extends ShadowScreenSurfaceView {
		@Implementation
		protected void onPause() {
		}

		@Implementation
		protected void onResume() {
		}
	}

	/** A surface backed by a bitmap. */
	public static class ScreenHolder implements SurfaceHolder {
		private final List<Callback> mCallbacks = new ArrayList<Callback>();
		private Bitmap mScreen, mBack;

		synchronized void create(int width, int height) {
			mScreen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mBack = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Screen.sLast = this;
			for (Callback cb : new ArrayList<Callback>(mCallbacks)) {
				cb.surfaceCreated(this);
				cb.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
			}
		}

		void destroy() {
			if (mScreen == null)
				return;
			for (Callback cb : new ArrayList<Callback>(mCallbacks))
				cb.surfaceDestroyed(this);
			mScreen = null;
		}

		/** A copy of what the surface shows now, or null when it has none. */
		public synchronized Bitmap snapshot() {
			return mScreen == null ? null : mScreen.copy(Bitmap.Config.ARGB_8888, false);
		}

		public void addCallback(Callback callback) {
			mCallbacks.add(callback);
		}

		public void removeCallback(Callback callback) {
			mCallbacks.remove(callback);
		}

		public boolean isCreating() {
			return false;
		}

		public void setType(int type) {
		}

		public void setFixedSize(int width, int height) {
		}

		public void setSizeFromLayout() {
		}

		public void setFormat(int format) {
		}

		public void setKeepScreenOn(boolean screenOn) {
		}

		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		/** The canvas draws on a back buffer, which the screen shows once it is posted. */
		public synchronized Canvas lockCanvas(Rect dirty) {
			return mScreen == null ? null : new Canvas(mBack);
		}

		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			if (mScreen != null)
				new Canvas(mScreen).drawBitmap(mBack, 0, 0, null);
		}

		public synchronized Rect getSurfaceFrame() {
			return mScreen == null ? new Rect() : new Rect(0, 0, mScreen.getWidth(), mScreen.getHeight());
		}

		/**
		 * Null here, where a real holder returns its Surface.
		 */
		public Surface getSurface() {
			return null;
		}
	}

	/** The device's screen: the surface last created. */
	public static final class Screen {
		static volatile ScreenHolder sLast;

		public static ScreenHolder last() {
			return sLast;
		}
	}
}
