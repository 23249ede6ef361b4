/*
 * Runs a remote desktop session end to end in Robolectric against the stub engine's streamers, on
 * a fixed 1280 by 800 landscape mdpi screen with native graphics. openSession sets compatible mode
 * and starts MainActivity once per test, then reuses it. It hands a bean to the connect step,
 * waits for the desktop start and launches it. Tests feed touch and key events to the desktop's
 * top layout and read back the stub's input log, its pointer and the surface's snapshots. They
 * also check the ways a session ends: Back with confirm, the streamer closing, a licence error
 * broadcast and the free build's timer.
 */
package com.galsario.remote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.dialog.GestureHintDialog;
import com.galsario.remote.dialog.SimpleAlertDialog;
import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.player.TopRelativeLayout;
import com.galsario.remote.touch.TrackpadTouchSupport;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.Consts;
import com.galsario.remote.zoom.ZoomControl;
import com.galsario.remote.zoom.ZoomState;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubs.device.ShadowScreenSurfaceView.Screen;
import stubs.engine.Engine;

/** Job 5: the remote desktop session, opened through the start screen's connect step. */
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionTest extends AppTestBase {

	/**
	 * Kept between openSession calls so that a second session in one test comes from the same main
	 * screen, once the test has delivered the first result.
	 */
	private MainActivity mMain;

	private DesktopActivity openSession(String listName, String address, int port, String pwd) {
		// Committed before main starts or connects, so both see the flag.
		prefs.edit().putBoolean(Common.SP_KEY_COMPATIBLE_MODE, true).commit();
		if (mMain == null)
			mMain = start(MainActivity.class);
		ServerBean bean = new ServerBean();
		bean.setMacName(listName);
		bean.setMacAddr(address);
		bean.setMacPort(port);
		bean.setMacPwd(pwd);
		mMain.doHandshakeBeforeConnect(bean);
		// The connect step does not start the desktop at once, so this waits until the start
		// request is queued before launching it.
		await(() -> shadowOf(mMain).peekNextStartedActivityForResult() != null);
		return (DesktopActivity) startNext(mMain);
	}

	/**
	 * The desktop's root view is the first child of the content frame, and it is the layout that
	 * takes touches and keys.
	 */
	private static TopRelativeLayout desktop(DesktopActivity desk) {
		ViewGroup content = (ViewGroup) desk.findViewById(android.R.id.content);
		return (TopRelativeLayout) content.getChildAt(0);
	}

	private static void touch(View v, int action, float x, float y) {
		touch(v, SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y);
	}

	/**
	 * Builds a one-pointer event with its own down and event times, so timed gestures such as
	 * double taps can be replayed. The source is set to touchscreen.
	 */
	private static void touch(View v, long down, long at, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
		e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
		v.dispatchTouchEvent(e);
	}

	/** The frames pass through an RGB 565 bitmap. */
	private static boolean near(int a, int b) {
		// Compares the three low bytes (blue, green, red), each within 8, since RGB 565 keeps only
		// 5 or 6 bits per channel; alpha is ignored. For example, 0xFF7F7F7F against 0xFF787C7A
		// passes, with channel gaps of 7, 3 and 5.
		for (int shift = 0; shift < 24; shift += 8)
			if (Math.abs(((a >> shift) & 0xFF) - ((b >> shift) & 0xFF)) > 8)
				return false;
		return true;
	}

	@Test
	public void sessionDrawsFramesTakesInputAndQuitsOnBack() {
		DesktopActivity desk = openSession("Office PC", "127.0.0.1", 6783, "office");
		Engine.Streamer office = Engine.get().streamer("Office PC");
		// The colour is derived from the streamer's name. The mask keeps each channel at or under
		// 0x7F and alpha opaque, and the test expects this colour near the screen's bottom-left.
		int colour = 0xFF000000 | (office.name.hashCode() & 0x7F7F7F);

		// Frames from the streamer reach the screen's surface.
		await(() -> {
			Bitmap screen = Screen.last().snapshot();
			return screen != null && near(screen.getPixel(20, screen.getHeight() - 20), colour);
		});
		// After the PC changes resolution, frames are drawn at their new size.
		ZoomState zoom = ReflectionHelpers.<ZoomControl>getField(desk, "mZoomControl").getZoomState();
		office.width = 1600;
		office.height = 1000;
		office.pointerX = 1000;
		office.pointerY = 600;
		// This is the desktop point just right of and below the new pointer at 1000 by 600, mapped
		// to screen coordinates through the zoom state, where the test expects yellow.
		PointF mark = zoom.getLocalCoordinate(1006, 609);
		await(() -> near(Screen.last().snapshot().getPixel((int) mark.x, (int) mark.y), Color.YELLOW));
		// The gesture hints show at the first resume.
		assertTrue(ShadowDialog.getLatestDialog() instanceof GestureHintDialog);
		ShadowDialog.getLatestDialog().dismiss();

		// A tap is sent as a touch down and up; a key as its down and up.
		office.inputLog.clear();
		touch(desktop(desk), MotionEvent.ACTION_DOWN, 400, 300);
		touch(desktop(desk), MotionEvent.ACTION_UP, 400, 300);
		// Runs the looper for 600 ms so input queued after the up is sent before the log is read.
		runFor(600);
		assertTrue(office.inputLog.toString(), office.inputLog.contains("touch 1 400 300"));
		assertTrue(office.inputLog.toString(), office.inputLog.contains("touch 0 400 300"));
		// The tap's x also becomes the stub's pointer x.
		assertEquals(400, office.pointerX);

		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent key = new KeyEvent(0, 0, action, KeyEvent.KEYCODE_A, 0, 0, 1, 0, 0, InputDevice.SOURCE_KEYBOARD);
			desktop(desk).dispatchKeyEvent(key);
		}
		// 29 is KEYCODE_A's value in KeyEvent, so both actions reach the stub with the key's code.
		assertTrue(office.inputLog.toString(), office.inputLog.contains("key 1 29 0"));
		assertTrue(office.inputLog.toString(), office.inputLog.contains("key 2 29 0"));

		// The hotkey bar opens from the control panel, and Back closes it first.
		desk.findViewById(com.galsario.remote.pad.R.id.controlpanel_keyboard).performClick();
		idle();
		// The hotkey bar is reached by reflection through the soft keyboard's field, so renaming
		// either field breaks this test.
		Object hotkeys = ReflectionHelpers.getField(ReflectionHelpers.getField(desk, "mSoftkeyboard"), "mHotkey");
		assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(hotkeys, "isHotkeyShowing"));
		desk.onBackPressed();
		assertFalse(ReflectionHelpers.<Boolean>callInstanceMethod(hotkeys, "isHotkeyShowing"));

		// Back asks before it quits, and quitting answers 203.
		desk.onBackPressed();
		Dialog quit = ShadowDialog.getLatestDialog();
		assertTrue(quit.isShowing());
		((AlertDialog) quit).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(desk.isFinishing());
		assertEquals(Common.BREAK_ACTIVITY, shadowOf(desk).getResultCode());
	}

	@Test
	public void trackpadModeDrivesTheCursorAndItsButtons() {
		prefs.edit().putBoolean("HINTCHECK", false).commit();
		DesktopActivity desk = openSession("Office PC", "127.0.0.1", 6783, "office");
		Engine.Streamer office = Engine.get().streamer("Office PC");
		desk.findViewById(com.galsario.remote.pad.R.id.controlpanel_trackpad).performClick();
		idle();
		assertEquals(1, Engine.get().option(Consts.CLIENT_OPT_HIDE_CURSOR, 0));
		// The first trackpad start explains it.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		idle();
		// The button bar is as tall as its buttons, at the bottom, with the desktop above it.
		View bar = desk.findViewById(com.galsario.remote.pad.R.id.mouse_panel_bar);
		assertTrue(bar.isShown());
		// At mdpi one dp is one pixel, so the bar is 50 pixels high. Its bottom equals the
		// desktop's height, which puts it at the bottom edge.
		assertEquals(50, bar.getHeight());
		assertEquals(desktop(desk).getHeight(), bar.getBottom());

		// A drag on the desktop moves the cursor and the streamer's pointer; at a steady pace the
		// cursor goes as far as the finger.
		View cursor = ReflectionHelpers.getField(desk, "mImageCursor");
		TrackpadTouchSupport trackpad = ReflectionHelpers.getField(ReflectionHelpers.getField(desk, "mMousePanel"), "mTrackPadTouchSupport");
		int cursorX = cursor.getLeft(), cursorY = cursor.getTop();
		float fromX = trackpad.getCursorX(), fromY = trackpad.getCursorY();
		office.inputLog.clear();
		touch(desktop(desk), MotionEvent.ACTION_DOWN, 300, 300);
		touch(desktop(desk), MotionEvent.ACTION_MOVE, 340, 330);
		touch(desktop(desk), MotionEvent.ACTION_MOVE, 380, 360);
		touch(desktop(desk), MotionEvent.ACTION_MOVE, 420, 390);
		touch(desktop(desk), MotionEvent.ACTION_UP, 420, 390);
		idle();
		assertTrue(cursor.getLeft() > cursorX && cursor.getTop() > cursorY);
		// Three steady moves of 40 by 30 give 120 by 90 pixels of cursor travel, the finger's own,
		// within half a pixel.
		assertEquals(120, trackpad.getCursorX() - fromX, 0.5);
		assertEquals(90, trackpad.getCursorY() - fromY, 0.5);
		assertTrue(office.inputLog.toString(), office.inputLog.stream().anyMatch(e -> e.startsWith("mouse 10 ")));
		assertTrue(office.pointerX > 640 && office.pointerY > 400);

		// A double-tap drag holds the button, and a second finger ends it with the release.
		String at = (int) trackpad.getCursorX() + " " + (int) trackpad.getCursorY();
		office.inputLog.clear();
		long t = SystemClock.uptimeMillis();
		// Down and up 50 ms apart, then a second down 100 ms later: a double tap whose second
		// touch is held and moved 2 pixels at 250 ms.
		touch(desktop(desk), t, t, MotionEvent.ACTION_DOWN, 300, 300);
		touch(desktop(desk), t, t + 50, MotionEvent.ACTION_UP, 300, 300);
		touch(desktop(desk), t + 150, t + 150, MotionEvent.ACTION_DOWN, 300, 300);
		touch(desktop(desk), t + 150, t + 400, MotionEvent.ACTION_MOVE, 300, 302);
		desktop(desk).dispatchTouchEvent(InputRulesTest.twoFingers(t + 150, t + 450, MotionEvent.ACTION_POINTER_DOWN));
		desktop(desk).dispatchTouchEvent(InputRulesTest.twoFingers(t + 150, t + 470, MotionEvent.ACTION_POINTER_UP));
		touch(desktop(desk), t + 150, t + 500, MotionEvent.ACTION_UP, 300, 302);
		runFor(600);
		// The log holds only the press and release at the cursor. The small drag and the second
		// finger add nothing.
		assertEquals(java.util.Arrays.asList("touch 1 " + at, "touch 0 " + at), office.inputLog);

		// Taps on the bar's left and right halves click at the cursor.
		office.inputLog.clear();
		// An x of 5 and of width minus 5 fall in the bar's left and right halves, and y is 25 into
		// the bar's 50 pixel height.
		for (float x : new float[] { 5, bar.getWidth() - 5 }) {
			touch(desktop(desk), MotionEvent.ACTION_DOWN, x, bar.getTop() + 25);
			touch(desktop(desk), MotionEvent.ACTION_UP, x, bar.getTop() + 25);
			runFor(600);
		}
		// Each click is logged as two mouse events at the cursor, the left pair first and the
		// right pair second.
		assertEquals(java.util.Arrays.asList("mouse 5 " + at, "mouse 6 " + at, "mouse 8 " + at, "mouse 9 " + at), office.inputLog);
	}

	@Test
	public void theSessionEndsWhenTheStreamerDropsItOrTheLicenceFails() {
		DesktopActivity desk = openSession("Office PC", "127.0.0.1", 6783, "office");
		Engine.get().closeSession(true);
		await(desk::isFinishing);
		// When the streamer closes the session, the desktop finishes with result -1.
		assertEquals(-1, shadowOf(desk).getResultCode());

		// Delivering that result takes the old start off main's queue, so the second openSession
		// waits for a new one.
		shadowOf(mMain).receiveResult(shadowOf(mMain).getNextStartedActivityForResult().intent, -1, null);
		DesktopActivity again = openSession("Office PC", "127.0.0.1", 6783, "office");
		// A BC_LICENSE_ERROR broadcast sent from the session finishes it once the looper runs.
		again.sendBroadcast(new Intent(Common.BC_LICENSE_ERROR));
		idle();
		assertTrue(again.isFinishing());
	}

	@Test
	public void dvmtestServersShowTheBenchmarkLine() {
		DesktopActivity desk = openSession("dvmtest office", "127.0.0.1", 6783, "office");
		ViewGroup top = desktop(desk);
		TextView bench = null;
		for (int i = 0; i < top.getChildCount(); i++)
			if (top.getChildAt(i).getClass() == TextView.class)
				bench = (TextView) top.getChildAt(i);
		assertNotNull(bench);
		// The first figures come after six one-second ticks.
		runFor(5000);
		final TextView line = bench;
		await(() -> line.getText().length() > 0);
		// The line reads Time[0:ss] and ends with the render mode and LAN.
		assertTrue(line.getText().toString(), line.getText().toString().matches("Time\\[0:\\d\\d\\] .*Render:SingleCanvas LAN"));
	}

	@Test
	public void freeBuildsEndTheSessionAfterFiveMinutes() {
		// The release code is saved and set to 1 for the free path this test expects. It is
		// restored in finally so that later tests in the same JVM see the old value.
		int code = ReflectionHelpers.getStaticField(Common.class, "iReleaseKeyCode");
		ReflectionHelpers.setStaticField(Common.class, "iReleaseKeyCode", 1);
		try {
			DesktopActivity desk = openSession("Office PC", "127.0.0.1", 6783, "office");
			// 241 s passes the warning point; 60 s more, 301 in all, passes five minutes and ends
			// the session with FREE_TIMEOUT.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(241));
			Dialog warning = ShadowDialog.getLatestDialog();
			assertTrue(warning instanceof SimpleAlertDialog);
			assertEquals(desk.getString(com.galsario.remote.pad.R.string.free_hint),
					shadowOf((AlertDialog) warning).getMessage().toString());
			assertFalse(desk.isFinishing());
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
			assertTrue(desk.isFinishing());
			assertEquals(Common.FREE_TIMEOUT, shadowOf(desk).getResultCode());
		} finally {
			ReflectionHelpers.setStaticField(Common.class, "iReleaseKeyCode", code);
		}
	}
}
