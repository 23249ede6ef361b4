package com.galsario.remote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.graphics.SurfaceHolderImpl;
import com.galsario.remote.media.IMediaSource;
import com.galsario.remote.media.video.AndroidVideoDecoder;
import com.galsario.remote.media.video.IMediaPipeline;
import com.galsario.remote.scrollbar.OnWheelScrollListener;
import com.galsario.remote.scrollbar.WheelView;
import com.galsario.remote.softkeyboard.ComboHotkey;
import com.galsario.remote.touch.HandsetTouchSupport;
import com.galsario.remote.touch.HdTouchSupport;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.SystemInfo;
import com.galsario.remote.zoom.ZoomControl;
import com.galsario.remote.zoom.ZoomState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stubs.engine.Engine;

/** The rules the session rests on: gestures, hotkeys, zoom and pan, and the video mode. */
public class InputRulesTest extends AppTestBase {
	private List<String> log;

	@Before
	public void session() {
		ServerBean office = new ServerBean();
		office.setMacAddr("127.0.0.1");
		office.setMacPort(6783);
		assertEquals(Common.ACK_AUTH_ACCEPT, JNILib.nativeConnectToServer(office, "office".getBytes(), false));
		JNILib.nativeClientInit();
		log = Engine.get().streamer("Office PC").inputLog;
	}

	private static MotionEvent ev(long down, long at, int action, float x, float y) {
		return MotionEvent.obtain(down, at, action, x, y, 0);
	}

	private static void pass(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void touchGesturesBecomeMouseEvents() {
		View v = new View(app);
		HdTouchSupport mac = new HdTouchSupport(app, Common.SERVER_TYPE_MAC);
		mac.setZoomControl(new ZoomControl());
		long t = SystemClock.uptimeMillis();

		// A tap: down and up once the double-tap time has passed.
		mac.onTouch(v, ev(t, t, MotionEvent.ACTION_DOWN, 10, 20));
		mac.onTouch(v, ev(t, t + 50, MotionEvent.ACTION_UP, 10, 20));
		pass(ViewConfiguration.getDoubleTapTimeout() + 50);
		assertEquals(Arrays.asList("touch 1 10 20", "touch 0 10 20"), log);

		// A double tap clicks twice; a Mac streamer gets one more up and down.
		log.clear();
		t = SystemClock.uptimeMillis();
		mac.onTouch(v, ev(t, t, MotionEvent.ACTION_DOWN, 30, 40));
		mac.onTouch(v, ev(t, t + 30, MotionEvent.ACTION_UP, 30, 40));
		mac.onTouch(v, ev(t + 100, t + 100, MotionEvent.ACTION_DOWN, 30, 40));
		pass(400);
		assertEquals(Arrays.asList("touch 1 30 40", "touch 0 30 40", "touch 1 30 40", "touch 0 30 40",
				"touch 1 30 40", "touch 0 30 40"), log);
		mac.onTouch(v, ev(t + 100, t + 150, MotionEvent.ACTION_UP, 30, 40));

		// A drag presses at the start, moves, and releases where it ends.
		log.clear();
		HdTouchSupport win = new HdTouchSupport(app, Common.SERVER_TYPE_WIN);
		win.setZoomControl(new ZoomControl());
		t = SystemClock.uptimeMillis();
		win.onTouch(v, ev(t, t, MotionEvent.ACTION_DOWN, 100, 100));
		win.onTouch(v, ev(t, t + 20, MotionEvent.ACTION_MOVE, 160, 130));
		win.onTouch(v, ev(t, t + 40, MotionEvent.ACTION_UP, 160, 130));
		assertEquals(Arrays.asList("touch 1 100 100", "touch 2 160 130", "touch 0 160 130"), log);
		assertEquals(160, Engine.get().streamer("Office PC").pointerX);

		// A second finger during a drag releases the button first.
		log.clear();
		t = SystemClock.uptimeMillis();
		win.onTouch(v, ev(t, t, MotionEvent.ACTION_DOWN, 100, 100));
		win.onTouch(v, ev(t, t + 20, MotionEvent.ACTION_MOVE, 160, 130));
		win.onTouch(v, twoFingers(t, t + 40, MotionEvent.ACTION_POINTER_DOWN));
		win.onTouch(v, twoFingers(t, t + 60, MotionEvent.ACTION_POINTER_UP));
		win.onTouch(v, ev(t, t + 80, MotionEvent.ACTION_UP, 160, 130));
		assertEquals(Arrays.asList("touch 1 100 100", "touch 2 160 130", "touch 0 160 130"), log);

		// A held finger is a long press.
		log.clear();
		t = SystemClock.uptimeMillis();
		win.onTouch(v, ev(t, t, MotionEvent.ACTION_DOWN, 50, 60));
		pass(ViewConfiguration.getLongPressTimeout() + 100);
		assertEquals(Arrays.asList("touch 3 50 60"), log);

		// On a handset, a double tap held down and moved drags.
		log.clear();
		HandsetTouchSupport handset = new HandsetTouchSupport(app, Common.SERVER_TYPE_WIN);
		handset.setZoomControl(new ZoomControl());
		t = SystemClock.uptimeMillis();
		handset.onTouch(v, ev(t, t, MotionEvent.ACTION_DOWN, 200, 200));
		handset.onTouch(v, ev(t, t + 30, MotionEvent.ACTION_UP, 200, 200));
		handset.onTouch(v, ev(t + 100, t + 100, MotionEvent.ACTION_DOWN, 200, 200));
		handset.onTouch(v, ev(t + 100, t + 150, MotionEvent.ACTION_MOVE, 260, 230));
		handset.onTouch(v, ev(t + 100, t + 200, MotionEvent.ACTION_UP, 260, 230));
		assertEquals(Arrays.asList("touch 1 200 200", "touch 2 260 230", "touch 0 260 230"), log);

		// A second finger during that drag releases the button first.
		log.clear();
		t = SystemClock.uptimeMillis();
		handset.onTouch(v, ev(t, t, MotionEvent.ACTION_DOWN, 160, 130));
		handset.onTouch(v, ev(t, t + 30, MotionEvent.ACTION_UP, 160, 130));
		handset.onTouch(v, ev(t + 100, t + 100, MotionEvent.ACTION_DOWN, 160, 130));
		handset.onTouch(v, ev(t + 100, t + 150, MotionEvent.ACTION_MOVE, 160, 130));
		handset.onTouch(v, twoFingers(t + 100, t + 200, MotionEvent.ACTION_POINTER_DOWN));
		handset.onTouch(v, twoFingers(t + 100, t + 220, MotionEvent.ACTION_POINTER_UP));
		handset.onTouch(v, ev(t + 100, t + 240, MotionEvent.ACTION_UP, 160, 130));
		assertEquals(Arrays.asList("touch 1 160 130", "touch 2 160 130", "touch 0 160 130"), log);
	}

	/** The first finger at (160,130), a second one at (300,300). */
	static MotionEvent twoFingers(long down, long at, int action) {
		MotionEvent.PointerCoords[] fingers = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		fingers[0].x = 160;
		fingers[0].y = 130;
		fingers[1].x = fingers[1].y = 300;
		return MotionEvent.obtain(down, at, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, new int[] { 0, 1 },
				fingers, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theScrollWheelEndsItsScrollOnLift() {
		WheelView wheel = new WheelView(app);
		wheel.setWidthAndHeight(30, 100);
		wheel.layout(0, 0, 30, 100);
		List<WheelView> ended = new java.util.ArrayList<WheelView>();
		wheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView w) {
			}

			public void onScrollingFinished(WheelView w) {
				ended.add(w);
			}
		});
		// A slow drag, lifted without a fling, ends its scroll.
		long t = SystemClock.uptimeMillis();
		wheel.onTouchEvent(ev(t, t, MotionEvent.ACTION_DOWN, 15, 20));
		wheel.onTouchEvent(ev(t, t + 300, MotionEvent.ACTION_MOVE, 15, 40));
		wheel.onTouchEvent(ev(t, t + 600, MotionEvent.ACTION_MOVE, 15, 60));
		wheel.onTouchEvent(ev(t, t + 900, MotionEvent.ACTION_UP, 15, 60));
		assertEquals(Arrays.asList(wheel), ended);
	}

	@Test
	public void comboHotkeysHoldTheModifierFirst() {
		ComboHotkey combo = new ComboHotkey(app);
		ViewGroup bar = (ViewGroup) combo.getHotkeyView(app.getResources().getConfiguration());
		assertEquals(0xFF000000, ((android.graphics.drawable.ColorDrawable) bar.getBackground()).getColor());
		long t = SystemClock.uptimeMillis();
		View altF4 = bar.findViewById(3); // ComHotkey.ALT_F4
		altF4.dispatchTouchEvent(ev(t, t, MotionEvent.ACTION_DOWN, 1, 1));
		altF4.dispatchTouchEvent(ev(t, t, MotionEvent.ACTION_UP, 1, 1));
		assertEquals(Arrays.asList("key 1 57 0", "key 1 134 0", "key 2 57 0", "key 2 134 0"), log);

		log.clear();
		View ctrlAltDel = bar.findViewById(5); // ComHotkey.CTRL_ALT_DEL: one special event
		ctrlAltDel.dispatchTouchEvent(ev(t, t, MotionEvent.ACTION_DOWN, 1, 1));
		ctrlAltDel.dispatchTouchEvent(ev(t, t, MotionEvent.ACTION_UP, 1, 1));
		assertEquals(Arrays.asList("key 66 1 0"), log);
	}

	@Test
	public void zoomAndPanStayWithinTheDesktop() {
		ZoomControl zc = new ZoomControl();
		zc.setVideoSize(1280, 800);
		zc.setSurfaceSize(640, 400);
		ZoomState st = zc.getZoomState();
		assertEquals(0.5f, st.getZoom(), 0);
		zc.zoom(0.1f, 0, 0);
		assertEquals(0.5f, st.getZoom(), 0);
		zc.zoom(20f, 0, 0);
		assertEquals(10f, st.getZoom(), 0);
		zc.pan(-1e6f, -1e6f);
		assertEquals(0, st.getOffsetLeft());
		assertEquals(0, st.getOffsetTop());
		zc.pan(1e6f, 1e6f);
		assertEquals(640 - 12800, st.getOffsetLeft());
		assertEquals(400 - 8000, st.getOffsetTop());
		// Below the desktop's end, a bottom panel's height can be scrolled into view too.
		zc.setPaddingBottom(com.galsario.remote.pad.R.id.controlpanel_layout, 50, ZoomControl.AutoPanMode.UNDEFINED);
		assertEquals(400 - 8000, st.getOffsetTop());
		zc.pan(0, 1e6f);
		assertEquals(400 - 8000 - 50, st.getOffsetTop());
		assertEquals(Math.round((100 - st.getOffsetLeft()) / 10f), Math.round(st.getRemoteCoordinate(100, 0).x));
	}

	@Test
	public void videoModeBranches() {
		int thread = SystemInfo.getProcessorNum() > 1 ? 2 : 1;
		SessionContext.VideoMode m = new SessionContext.VideoMode();
		Common.selectVideoMode(m, true);
		assertArrayEquals(new int[] { 1, 1, thread }, mode(m));
		Common.selectVideoMode(m, false);
		assertArrayEquals(new int[] { 3, 1, thread }, mode(m));

		ReflectionHelpers.setStaticField(SystemInfo.class, "mBoardPlatform", 5);
		Common.selectVideoMode(m, false);
		assertArrayEquals(new int[] { 5, 2, 1 }, mode(m));
		ReflectionHelpers.setStaticField(SystemInfo.class, "mBoardPlatform", 8);
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Amazon");
		Common.selectVideoMode(m, false);
		assertArrayEquals(new int[] { 3, 1, thread }, mode(m));
		ReflectionHelpers.setStaticField(SystemInfo.class, "mBoardPlatform", 0);
	}

	@Test
	public void theVideoDecoderStopsWithItsSurface() throws Exception {
		AndroidVideoDecoder decoder = new AndroidVideoDecoder();
		decoder.setPipeline((IMediaPipeline) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IMediaPipeline.class }, (proxy, method, args) -> null));
		// A source that keeps streaming, as the engine does through a session.
		decoder.attachSource((IMediaSource) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IMediaSource.class }, (proxy, method, args) -> {
					if (method.getName().equals("getFormat"))
						return MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 800);
					Thread.sleep(5);
					((IMediaSource.BufferInfo) args[1]).size = 1;
					return 1;
				}));
		SurfaceHolderImpl holder = new SurfaceHolderImpl();
		holder.addCallback(decoder);
		holder.attachSurface(new Surface(new SurfaceTexture(0)));
		Thread destroy = new Thread(holder::detachSurface);
		destroy.start();
		destroy.join(5000);
		assertFalse(destroy.isAlive());
	}

	private static int[] mode(SessionContext.VideoMode m) {
		return new int[] { m.mRenderType, m.mDecoderType, m.mThreadType };
	}
}
