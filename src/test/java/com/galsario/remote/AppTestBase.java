package com.galsario.remote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.engine.Engine;

/**
 * Runs the program on Robolectric with the engine stand-in; each test is a fresh process: the
 * activities it started are destroyed and the client's process-wide singletons dropped after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;
	protected SharedPreferences prefs;
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@Before
	public void setUpApp() {
		// Uploads go to this machine, where nothing listens unless a test starts the server.
		System.setProperty("tracking.upload.url", "http://127.0.0.1:1/upload");
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putBoolean("FIRSTRUN", false).commit();
	}

	@After
	public void endProcess() {
		for (ActivityController<?> c : controllers) {
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		}
		XFSession xf = ReflectionHelpers.getStaticField(XFSession.class, "mInstance");
		if (xf != null)
			xf.closeSTListener();
		ReflectionHelpers.setStaticField(XFSession.class, "mInstance", null);
		ServerListCache.getInstance().clear();
		Engine.reset();
	}

	protected <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app, cls));
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		controllers.add(c);
		idle();
		return c.get();
	}

	protected ActivityController<?> controllerOf(Activity a) {
		for (ActivityController<?> c : controllers)
			if (c.get() == a)
				return c;
		throw new IllegalArgumentException();
	}

	/** Starts the activity that a started for result, as the system would, and returns it. */
	protected Activity startNext(Activity a) {
		Intent next = shadowOf(a).peekNextStartedActivity();
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return start(cls, next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the program's own threads work for a while, running what they post to the UI thread. */
	protected static void runFor(long millis) {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		idle();
	}

	/** Waits, running the UI thread, until cond holds (at most 10 s). */
	protected static void await(java.util.function.BooleanSupplier cond) {
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++)
			runFor(50);
		if (!cond.getAsBoolean())
			throw new AssertionError("condition not reached");
	}
}
