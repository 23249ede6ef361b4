/*
 * Loads the native decoder and client libraries the first time the class is used. It declares the
 * static native entry points that the rest of the app calls for discovery, connection, session
 * control, input, video, audio and benchmarks. The static initializer calls loadLibraries with no
 * suffix and only logs a failure, so later calls into the native methods then throw
 * UnsatisfiedLinkError. getCPUFeatures reads the CPU feature line and reports NEON or VFP support
 * as bit flags.
 */
package com.galsario.remote;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Surface;

import com.galsario.remote.bean.AudioFormatBean;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.BenchmarkTimeBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.bean.XFStatusBean;
import com.galsario.remote.utils.Common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class JNILib {
	private static final String TAG = "IRISMain";

	/**
	 * Bit flags that getCPUFeatures combines into its return value.
	 */
	public static class CPUFeature {
		public static int VFP = 0x01;
		public static int NEON = 0x02;
	}

	/**
	 * Runs cat on /proc/cpuinfo and scans each line of the form key: value whose trimmed key is
	 * Features. A value containing neon sets only NEON; VFP is set only when neon is absent and
	 * vfp is present. Example: Features: swp half thumb vfp edsp neon gives 0x02. Any exception,
	 * including a failed process start, is logged, and the flags found so far are returned, or 0
	 * if none.
	 */
	private static int getCPUFeatures() {
		int features = 0;

		try {
			String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
			ProcessBuilder cmd = new ProcessBuilder(args);

			Process process = cmd.start();
			InputStream in = process.getInputStream();
			Reader  inReader = new InputStreamReader(in);
			BufferedReader buffReader = new BufferedReader(inReader);
			String line = null;

			while ((line = buffReader.readLine()) != null) {
				int tokenIndex = line.indexOf(":");

				if (tokenIndex != -1) {
					String token = line.substring(0, tokenIndex);

					if (token.trim().equals("Features")) {
						token = line.substring(tokenIndex + 1, line.length());

						if (token.indexOf("neon") != -1) {
							features |= CPUFeature.NEON;
						} else if (token.indexOf("vfp") != -1) {
							features |= CPUFeature.VFP;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "JNILib::getCPUFeatures " + e.toString());
		}

		return features;
	}

	/**
	 * A null suffix loads the plain names, while a suffix x loads names such as avutil_x. avutil,
	 * avcodec and swscale are loaded first so they are already present when iris-jni is loaded.
	 * ortp and jingle never take the suffix and load only when internet discovery is enabled. The
	 * first UnsatisfiedLinkError ends the sequence and returns false, and libraries loaded before
	 * it stay loaded.
	 */
	static boolean loadLibraries(String suffix) {
		boolean ret = false;

		if (suffix == null) {
			suffix = "";
		} else {
			suffix = "_" + suffix;
		}

		try {
			System.loadLibrary("avutil" + suffix);
			System.loadLibrary("avcodec" + suffix);
			System.loadLibrary("swscale" + suffix);

			if (Common.isEnableInternetDiscovery())
			{
				System.loadLibrary("ortp");
				System.loadLibrary("jingle");
			}

			System.loadLibrary("iris-jni" + suffix);
			System.loadLibrary("TegraH264HWDecode");

			ret = true;
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, "JNILib::loadLibraries ex:" + e.toString());
		}

		return ret;
	}

	static {
		// Runs once, on first use of JNILib, before any native method declared here can be called.
		boolean isLoaded = false;
		if (!isLoaded) {
			isLoaded = loadLibraries(null);
		}

		if (!isLoaded) {
			Log.e(TAG, "JNILib::static load libraries failed");
		}
	}

	public static native void nativeSetContext(Context context);
	public static native void nativeSetOption(int optid, int val);
	public static native void nativeSetOptionValue(int optid, String optval);

	/** @brief API called to probe servers */
	public static native void nativeProbeServer(long addr, int suffix);
	public static native void nativeGetServerInfo(ServerInfoBean server);

	public static native void nativeInitTrackingParam(String param[]);

	/** @brief API called to connect to a server */
	public static native int  nativeConnectToServer(ServerBean server, byte[] key, boolean isPeerNat);
	public static native void nativeClientInit();
	public static native void nativeClientClose(boolean isHWDecode);

	/** @brief API called to wait for result from server */
	public static native int nativeSessionStatusWait();
	public static native void nativeSessionStart();
	public static native void nativeSessionStop();
	public static native int nativeGetSessionST();

	/** @brief API called to handle window size change from client */
	public static native void nativeWindowSizeChanged(int width, int height, int left, int top);

	/** @brief API called to handle event from client */
	public static native void nativeSendControlEvent(int type, int isTranslate, int flag);
	public static native void nativeSendKeyboardEvent(int type, int keyCode);
	public static native void nativeSendJoysticEvent(int index, long x, long y);
	public static native void nativeSendMouseEvent(int type, int flag, int x, int y);
	public static native void nativeSendMouseEventX(int type, long x, long y);
	public static native void nativeEventLoop(int x, int y, int eventFlags);
	public static native void nativeOnZoom(float xRatio, float yRatio, float ratio);
	public static native boolean nativeIsNetworkWeak();

	/** @brief API called to handle session cmd */
	public static native boolean nativeSessionCmdSend(SessionCmdBean cmd);
	public static native boolean nativeSessionCmdRead(SessionCmdBean cmd);
	public static native boolean nativeSessionDataSend(SessionDataBean data);
	public static native boolean nativeSessionDataRead(SessionDataBean data);

	/** @brief API called to handle video module */
	public static native void nativeVideoInit();
	public static native void nativeVideoClose();
	public static native void nativeVideoSetSurface(Surface surface);
	public static native void nativeVideoSetSurfaceSize(int finalWidth, int finalHeight);
	public static native void nativeVideoStart();
	public static native void nativeVideoStop();
	public static native int nativeVideoGetBitmap(Bitmap bitmap);
	public static native int nativeVideoGetShortArray(short[] data, long addr);
	public static native int nativePollVideoRenderGL2();
	public static native boolean nativeVideoDrawGL2(int param);

	/** @brief API called to handle audio module */
	public static native boolean nativeAudioInit(AudioFormatBean audio);
	public static native void nativeAudioClose();
	public static native void nativeAudioStart();
	public static native void nativeAudioStop();
	public static native boolean nativeAudioGetShortArray(short[] dst, long arraySize);

	public static native boolean nativeWakeOnLAN(String jid, byte[] address, int port);

	/** @brief API used to get jingle status info */
	public static native XFStatusBean nativeGetJingleStatus();
	public static native void nativeJingleLogin(String jingleId, String jinglePw);
	public static native void nativeJingleLogout();
	public static native int nativeGetDataChannel(byte[] data, long arraySize);
	public static native void nativeGetBenchmark(BenchmarkBean benchmarkBean, int component);
	public static native void nativeGetBenchmarkCalcTime(BenchmarkTimeBean tmBench, int component);
	public static native int  nativeGetBenchmarkTimeLen();
	public static native boolean nativeGetServerItem(ServerBean server);
	public static native void nativeHandshakeXfServer(ServerBean[] server, int ret);
	public static native ServerBean[] nativeHandshakeServer(ServerBean[] server, int currentMac);
};
