package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry Analytics SDK (not served by any registry): the calls the client makes,
 * written to the log and sent nowhere.
 */
public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static boolean sLogEnabled = true;

	private FlurryAgent() {
	}

	/**
	 * apiKey is ignored; the real SDK reports sessions under it.
	 */
	public static void onStartSession(Context context, String apiKey) {
		log("onStartSession " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		log("onEndSession " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventId) {
		log("logEvent " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		log("logEvent " + eventId + " " + parameters);
	}

	public static void setLogEnabled(boolean enabled) {
		sLogEnabled = enabled;
	}

	private static void log(String message) {
		if (sLogEnabled)
			Log.i(TAG, message);
	}
}
