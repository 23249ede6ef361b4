package com.galsario.remote.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * "a.b.c.d" as the number a*2^24 + b*2^16 + c*2^8 + d; 0 for anything that is not a dotted
	 * IPv4 address.
	 */
	public static long inetStrToLong(String strIP) {
		long ip = 0;
		try {
			String[] parts = strIP.split("\\.");
			if (parts.length != 4)
				return 0;
			for (String part : parts) {
				int b = Integer.parseInt(part);
				if (b < 0 || b > 255)
					return 0;
				ip = (ip << 8) | b;
			}
		} catch (Exception e) {
			return 0;
		}
		return ip;
	}

	/**
	 * The inverse of inetStrToLong for 32 bits: the high byte comes first.
	 */
	public static String intToIp(int ip) {
		return ((ip >>> 24) & 0xFF) + "." + ((ip >>> 16) & 0xFF) + "." + ((ip >>> 8) & 0xFF) + "."
				+ (ip & 0xFF);
	}
}
