package com.google.android.vending.licensing;

/**
 * Part of the licence-server stand-in (see LicenseChecker): the answers a check can give.
 */
public interface LicenseCheckerCallback {
	/** Reason given with dontAllow when the server does not license this copy. */
	int NOT_LICENSED = 0x0231;

	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
