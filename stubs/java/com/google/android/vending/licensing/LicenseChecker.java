package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the store's licence service (not served by any registry, and no licence server can
 * be reached here): every check is refused with NOT_LICENSED, answered on the caller's looper as
 * the real service answers asynchronously. Nothing can make it allow.
 */
public class LicenseChecker {
	private final Handler mHandler;

	/**
	 * The key is ignored; the real checker verifies responses with it.
	 */
	public LicenseChecker(Context context, String encodedPublicKey) {
		mHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
	}

	public synchronized void checkAccess(final LicenseCheckerCallback callback) {
		mHandler.post(new Runnable() {
			public void run() {
				callback.dontAllow(LicenseCheckerCallback.NOT_LICENSED);
			}
		});
	}

	public synchronized void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
	}
}
