package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsario.remote.MainActivity;
import com.galsario.remote.ServerListView;
import com.galsario.remote.pad.R;
import com.galsario.remote.utils.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.tracking.UploadServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The device stand-in's start: Robolectric plays the Android device. It creates the application
 * (RemoteApp) and starts the manifest's launcher activity, follows the activities the program
 * starts, taps through the first-run pages as a new user would, lets the program run for
 * device.seconds with the engine stand-in's streamers, and prints what each screen shows (title,
 * texts, list rows, open dialogs), saving screenshots in target/screens. With device.connect=NAME
 * and device.password=PASSWORD it taps that server, types the password and shows the session.
 * The usage-tracking upload server stand-in runs beside it, and a second start uploads to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
	private static final File SCREENS = new File("target/screens");
	private static final String UPLOADS = "target/uploads";
	private final long mSeconds = Long.getLong("device.seconds", 3);

	@Test
	public void run() throws Exception {
		SCREENS.mkdirs();
		UploadServer uploads = new UploadServer(new File(UPLOADS));
		System.setProperty("tracking.upload.url", uploads.url());
		// The canvas renderer is the one that draws here (no EGL): the user's compatible mode.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(Common.SP_KEY_COMPATIBLE_MODE,
						Boolean.parseBoolean(System.getProperty("device.compatibleMode", "true")))
				.commit();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.galsario.remote.pad", MainActivity.class.getName());
		Activity activity = start(launcher);

		// First run: the walkthrough, then its licence agreement.
		for (int page = 1; !(activity instanceof MainActivity); page++) {
			show(activity, "first-run-" + page);
			Button next = (Button) activity.findViewById(R.id.oobe_btn);
			View agree = activity.findViewById(R.id.agreebtn);
			if (agree != null && agree.isShown()) {
				agree.performClick();
				activity = follow(activity);
			} else {
				next.performClick();
			}
		}
		run(mSeconds);
		show(activity, "main");

		String connect = System.getProperty("device.connect");
		if (connect != null) {
			ServerListView list = (ServerListView) activity.findViewById(R.id.list_view);
			for (int i = 0; i < list.getCount(); i++) {
				if (connect.equals(((com.galsario.remote.bean.ServerBean) list.getItemAtPosition(i)).getMacName())) {
					list.performItemClick(list, i, i);
				}
			}
			run(1);
			Dialog password = ShadowDialog.getLatestDialog();
			if (password != null && password.isShowing() && password.findViewById(R.id.pwd_edittext) != null) {
				((EditText) password.findViewById(R.id.pwd_edittext))
						.setText(System.getProperty("device.password", ""));
				((android.app.AlertDialog) password).getButton(Dialog.BUTTON_POSITIVE).performClick();
				run(1);
			}
			Activity session = follow(activity);
			if (session != activity) {
				run(mSeconds);
				show(session, "session");
				if (ShadowScreenSurfaceView.Screen.last() != null)
					save(ShadowScreenSurfaceView.Screen.last().snapshot(), "session-surface");
				session.onBackPressed();
				run(1);
				Dialog quit = ShadowDialog.getLatestDialog();
				print("dialog", quit);
				((android.app.AlertDialog) quit).getButton(Dialog.BUTTON_POSITIVE).performClick();
				run(1);
				shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
						shadowOf(session).getResultCode(), null);
				run(1);
				show(activity, "main-after-session");
			}
		}
		activity.finish();
		run(1);

		// The next start uploads the usage-tracking file the last one wrote.
		Robolectric.buildActivity(MainActivity.class, launcher).setup().get().finish();
		run(2);
		uploads.stop();
		for (File f : new File(UPLOADS).listFiles())
			System.out.println("uploaded to the tracking server stand-in: " + f.getName());
	}

	/** Starts an activity as the system would; if it finishes at once, follows where it went. */
	private Activity start(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		run(1);
		return activity.isFinishing() ? follow(activity) : activity;
	}

	/** The activity the program went on to, or the same one. */
	private Activity follow(Activity from) throws ClassNotFoundException {
		Intent next = shadowOf(from).getNextStartedActivity();
		return (next == null || next.getComponent() == null) ? from : start(next);
	}

	private static void run(long seconds) {
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void show(Activity activity, String name) throws Exception {
		// Lets the screen lay out what the last step changed before it is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("=== " + name + ": " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
		View root = activity.getWindow().getDecorView();
		print("", root);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.getOwnerActivity() == activity)
				print("dialog", d);
		}
		Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		save(shot, name);
	}

	private static void print(String prefix, Dialog d) {
		System.out.println("  [" + prefix + "]");
		print("    ", d.getWindow().getDecorView());
	}

	private static void print(String indent, View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (text != null && text.length() > 0)
				System.out.println(indent + "  " + v.getClass().getSimpleName() + ": " + text);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				print(indent, g.getChildAt(i));
		}
	}

	private static void save(Bitmap bitmap, String name) throws Exception {
		if (bitmap == null)
			return;
		File f = new File(SCREENS, name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot: " + f.getPath());
	}
}
