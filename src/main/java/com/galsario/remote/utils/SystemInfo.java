/*
 * Gathers device facts: the Android ID, app version and package name come from a Context given
 * through setContext, and hardware traits come from /proc and /sys files and a native property
 * lookup. The Context-based getters return null until setContext is called. The device ID, client
 * version, CPU features and board platform are cached in static fields after a lookup that gives a
 * usable value, while the GPU type and processor count are read again on each call.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SystemInfo {
	public static final String TAG = "ST-Main";
	/**
	 * While this is null, the Context-based getters return null.
	 */
	private static Context mContext = null;
	public static final StLogger mLogger = StLogger.instance(TAG, StLogger.LOG_LEVEL_DEBUG);
	public static class CPUFeature {
		public static int VFPV3 = 0x0001;
		public static int NEON = 0x0002;
	}
	
	/**
	 * MIN and MAX are bounds only; getGPUType never returns them.
	 */
	public static final int GPU_TYPE_MIN = 0;
	public static final int GPU_TYPE_UNKNOWN = 1;
	public static final int GPU_TYPE_TEGRA = 2;
	public static final int GPU_TYPE_POWERVR = 3;
	public static final int GPU_TYPE_MALI = 4;
	public static final int GPU_TYPE_ADRENO = 5;
	public static final int GPU_TYPE_MAX = 6;
	
	/**
	 * getBoardPlatform returns UNKNOWN through EXYNOS5, and 0 (MIN) in mBoardPlatform means the
	 * value has not yet been computed.
	 */
	public static final int BOARD_PLATFORM_MIN = 0;
	public static final int BOARD_PLATFORM_UNKNOWN = 1;
	public static final int BOARD_PLATFORM_TEGRA2 = 2;
	public static final int BOARD_PLATFORM_TEGRA3 = 3;
	public static final int BOARD_PLATFORM_EXYNOS4 = 4;
	public static final int BOARD_PLATFORM_ATOM = 5;
	public static final int BOARD_PLATFORM_SNAPDRAGON_S3 = 6;
	public static final int BOARD_PLATFORM_SNAPDRAGON_S4 = 7;
	public static final int BOARD_PLATFORM_OMAP4 = 8;
	public static final int BOARD_PLATFORM_EXYNOS3 = 9;
	public static final int BOARD_PLATFORM_EXYNOS5 = 10;
	public static final int BOARD_PLATFORM_MAX = 11;
	
	public static void setContext(Context context) {
		mContext = context;
	}

	/**
	 * This is implemented in native code, so its library must be loaded before the first call.
	 */
	public static native String getProperty(String strName);

	private static String mDeviceID = null;
	private static String mClientVersion = null;
	private static int mCPUFeatures = 0;
	private static int mBoardPlatform = 0;

	public static String getDeviceID() {
		String res = null;
		// A null context caches nothing, so a call made after setContext still queries
		// Settings.Secure.
		if (null != mDeviceID) {
			res = mDeviceID;
		} else if (null == mContext) {
			res = null;
		} else {
			mDeviceID = Settings.Secure.getString(mContext.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			res = mDeviceID;
		}
		return res;
	}

	public static String getClientVersion() {
		String res = null;
		if (null != mClientVersion) {
			res = mClientVersion;
		}else{
			try {
				if (null == mContext) {
					res = null;
				} else {
					PackageInfo packagInfo = mContext.getPackageManager()
							.getPackageInfo(mContext.getPackageName(), 0);
					// A NameNotFoundException leaves the cache empty and returns null, so the next
					// call tries again.
					mClientVersion = packagInfo.versionName;
					res = mClientVersion;
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return res;
	}
	
	public static String getPackageName(){
		if(null == mContext){
			return null;
		}else{
			return mContext.getPackageName();
		}
	}

	public static String getDeviceName() {
		return android.os.Build.DEVICE;
	}

	public static String getDeviceModel() {
		return android.os.Build.MODEL;
	}

	public static String getSystemVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	private static ArrayList<String> getTextFileLines(String strFileNm)
			throws IOException {
		ArrayList<String> res = new ArrayList<String>();
		// Returns every line without its terminator; errors from opening or reading the file
		// propagate to the caller.
		FileInputStream fis = new FileInputStream(strFileNm);
		InputStreamReader inputreader = new InputStreamReader(fis);
		BufferedReader buffreader = new BufferedReader(inputreader);
		String strLine = null;
		while ((strLine = buffreader.readLine()) != null) {
			res.add(strLine);
		}
		buffreader.close();
		return res;
	}

	public static int getCPUFeatures() {
		int res = 0;
		// Caching needs a nonzero result, so a device with neither flag, or a failed read, rescans
		// /proc/cpuinfo on every call.
		if (mCPUFeatures > 0) {
			res = mCPUFeatures;
		} else {

			try {
				ArrayList<String> fileLines = getTextFileLines("/proc/cpuinfo");

				for (String line : fileLines) {
					// Only the first Features line is used, and its whitespace-split tokens are
					// matched exactly; for example, "swp neon vfpv3" yields NEON|VFPV3 = 3.
					if (line.startsWith("Features")) {
						String arrayOfString[] = line.split("\\s+");
						for (String content : arrayOfString) {
							if (content.equals("neon")) {
								res |= CPUFeature.NEON;
							} else if (content.equals("vfpv3")) {
								res |= CPUFeature.VFPV3;
							}
						}

						break;
					}
				}
			} catch (Exception ex) {
				Log.e(TAG, "SystemInfo::getCPUFeatures " + ex.toString());
			}
			mCPUFeatures = res;
		}

		return res;
	}

	public static int getGPUType() {
		int res = GPU_TYPE_UNKNOWN;
		try {
			ArrayList<String> fileLines = getTextFileLines("/system/lib/egl/egl.cfg");
			for (String line : fileLines) {
				// The first line that names a known vendor wins, matched case-insensitively; a
				// missing file or no match returns UNKNOWN.
				line = line.toLowerCase();
				if (line.contains("tegra")) {
					res = GPU_TYPE_TEGRA;
					break;
				} else if (line.contains("powervr")) {
					res = GPU_TYPE_POWERVR;
					break;
				} else if (line.contains("mali")) {
					res = GPU_TYPE_MALI;
					break;
				} else if (line.contains("adreno")) {
					res = GPU_TYPE_ADRENO;
					break;
				}
			}
		} catch (IOException e) {
			Log.w(TAG, "unable to retrieve GPU type", e);
		}

		return res;
	}

	public static int getProcessorNum() {
		int res = 0;
		try {
			ArrayList<String> fileLines = getTextFileLines("/sys/devices/system/cpu/possible");
			for (String line : fileLines) {
				// The file gives a CPU index range: "0" means one CPU and "0-3" gives 3 + 1 = 4.
				// Any other format, an empty file or a parse failure returns 0.
				if (line.equals("0")) {
					res = 1;
					break;
				} else if (line.startsWith("0-")) {
					String strTmp = line.substring(2);
					res = Integer.parseInt(strTmp) + 1;
					break;
				} else {
					Log.e(TAG, "getProcessorNum: format error");
					break;
				}
			}

		} catch (Exception ex) {
			Log.e(TAG, "getProcessorNum: " + ex.toString());
		}

		return res;
	}

	public static int getBoardPlatform() {
		int res = 0;
		if (mBoardPlatform != 0) {
			res = mBoardPlatform;
		} else {
			String strBoardPlatform = SystemInfo.getProperty("ro.board.platform");
			if (mLogger.iable()) {
				mLogger.i("Board Platform:" + strBoardPlatform);
			}
			// Tegra is detected from the GPU and split by NEON support before any property check;
			// every other board is matched on the exact ro.board.platform string.
			if (getGPUType() == GPU_TYPE_TEGRA) {
				if ((getCPUFeatures() & CPUFeature.NEON) > 0) {
					res = BOARD_PLATFORM_TEGRA3;
				} else {
					res = BOARD_PLATFORM_TEGRA2;
				}
			} else if ("msm8660".equals(strBoardPlatform)) {
				res = BOARD_PLATFORM_SNAPDRAGON_S3;
			} else if ("msm8960".equals(strBoardPlatform)) {
				res = BOARD_PLATFORM_SNAPDRAGON_S4;
			}else if("omap4".equals(strBoardPlatform)){
				res =BOARD_PLATFORM_OMAP4;
			} else if ("exynos4".equals(strBoardPlatform)) {
				res = BOARD_PLATFORM_EXYNOS4;
			} else if ("exynos5".equals(strBoardPlatform)) {
				res = BOARD_PLATFORM_EXYNOS5;
			} else if ("mrst".equals(strBoardPlatform)) {
				res = BOARD_PLATFORM_ATOM;
			} else if ("s5pc110".equals(strBoardPlatform)) {
				res = BOARD_PLATFORM_EXYNOS3;
			}else {
				// unknown
				res = BOARD_PLATFORM_UNKNOWN;
			}
			
			// The value is always nonzero here, because unknown boards map to 1, so it is cached
			// after the first call.
			mBoardPlatform = res;
		}

		return res;
	}
}
