/*
 * At application start, passes the base context and the board platform option to native code; this
 * first use of JNILib also loads its libraries.
 */
package com.galsario.remote;

import android.app.Application;

import com.galsario.remote.utils.Consts;
import com.galsario.remote.utils.SystemInfo;

public class RemoteApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		JNILib.nativeSetContext(getBaseContext());
		JNILib.nativeSetOption(Consts.CLIENT_OPT_BOARD_PLATFORM, SystemInfo.getBoardPlatform());
	}

}
