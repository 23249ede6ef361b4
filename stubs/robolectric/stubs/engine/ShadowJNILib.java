/*
 * Every native call here is handed to the single Engine that Engine.get() builds on first use from
 * the streamers file, so options, the login and the open session carry from call to call. The
 * @Resetter method discards that Engine between tests, so none of this state outlives a test.
 */
package stubs.engine;

import android.content.Context;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.AudioFormatBean;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.XFStatusBean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Part of the engine stand-in (see Engine): JNILib's native calls that the client makes, answered
 * by Engine. The others keep Robolectric's default (nothing done, zero returned).
 */
@Implements(JNILib.class)
public class ShadowJNILib {
	private static Engine e() {
		return Engine.get();
	}

	@Resetter
	public static void reset() {
		Engine.reset();
	}

	@Implementation
	protected static void nativeSetContext(Context context) {
		e().context = context;
	}

	@Implementation
	protected static void nativeSetOption(int optid, int val) {
		e().options.put(optid, val);
	}

	@Implementation
	protected static void nativeProbeServer(long addr, int suffix) {
		e().probe();
	}

	@Implementation
	protected static boolean nativeGetServerItem(ServerBean server) {
		return e().nextItem(server);
	}

	@Implementation
	protected static ServerBean[] nativeHandshakeServer(ServerBean[] server, int currentMac) {
		return e().handshake(server);
	}

	@Implementation
	protected static void nativeHandshakeXfServer(ServerBean[] server, int ret) {
		e().handshakeXf(server);
	}

	@Implementation
	protected static boolean nativeWakeOnLAN(String jid, byte[] address, int port) {
		return e().wakeOnLan(address);
	}

	@Implementation
	protected static int nativeConnectToServer(ServerBean server, byte[] key, boolean isPeerNat) {
		return e().connect(server, key, isPeerNat);
	}

	@Implementation
	protected static void nativeGetServerInfo(ServerInfoBean server) {
		e().serverInfo(server);
	}

	@Implementation
	protected static void nativeClientInit() {
		e().clientInit();
	}

	@Implementation
	protected static void nativeClientClose(boolean isHWDecode) {
		e().closeSession(false);
	}

	@Implementation
	protected static int nativeSessionStatusWait() {
		return e().waitSessionEnd();
	}

	@Implementation
	protected static int nativeGetSessionST() {
		return e().sessionStreamer() == null ? -1 : 1;
	}

	/* Mouse calls carry (type, x, y, flag), the order every caller passes them in. */
	@Implementation
	protected static void nativeSendMouseEvent(int type, int flag, int x, int y) {
		e().input("mouse", type, flag, x, type != 11);
	}

	@Implementation
	protected static void nativeEventLoop(int x, int y, int eventFlags) {
		e().input("touch", eventFlags, x, y, eventFlags != 11);
	}

	@Implementation
	protected static void nativeSendKeyboardEvent(int type, int keyCode) {
		e().input("key", type, keyCode, 0, false);
	}

	@Implementation
	protected static void nativeSendControlEvent(int type, int isTranslate, int flag) {
		e().input("control", type, isTranslate, flag, false);
	}

	@Implementation
	protected static void nativeOnZoom(float xRatio, float yRatio, float ratio) {
		e().input("zoom", (int) (xRatio * 100), (int) (yRatio * 100), (int) (ratio * 100), false);
	}

	@Implementation
	protected static boolean nativeAudioInit(AudioFormatBean audio) {
		return e().audioInit(audio);
	}

	@Implementation
	protected static boolean nativeAudioGetShortArray(short[] dst, long arraySize) {
		return e().audioSamples(dst);
	}

	@Implementation
	protected static XFStatusBean nativeGetJingleStatus() {
		return e().nextStatus();
	}

	@Implementation
	protected static void nativeJingleLogin(String jingleId, String jinglePw) {
		e().jingleLogin(jingleId, jinglePw);
	}

	@Implementation
	protected static void nativeJingleLogout() {
		e().jingleLogout();
	}

	@Implementation
	protected static void nativeGetBenchmark(BenchmarkBean benchmarkBean, int component) {
		e().benchmark(benchmarkBean);
	}
}
