/*
 * An abstract Thread base whose subclasses implement run and can check isHalt to stop. close sets
 * the volatile halt flag, calls the overridable onClose hook, then joins if asked to. The thread
 * is named after its class, with the package and any enclosing class removed.
 */
package com.galsario.remote.utils;

import android.util.Log;

abstract public class ThreadHelper extends Thread {	
	private String TAG = "IRISUtils";
	private volatile boolean bHalt = false;
	
	public ThreadHelper() {
		setName(getThreadName(getClass()));
	}

	protected boolean isHalt() {
		return bHalt;
	}
	
	protected void onClose() {
		return;
	}
	
	public void close() {
		close(true);
	}
	
	public void close(boolean bWaitForJoin) {
		try {
			bHalt = true;
			
			onClose();
			
			if (bWaitForJoin)
				join();
		} catch (Exception ex) {
			Log.e(TAG, getName() + "::close " + ex.toString());
		}
	}
	
	protected void setLogTag(String strTag) {
		TAG = strTag;
	}
	
	public static String getThreadName(Class clas) {
		String strTmp;
		String strCurrentMethodName = clas.getName();
		// For example, com.a.Outer$Worker becomes Outer$Worker and then Worker.
		strTmp = strCurrentMethodName.substring(strCurrentMethodName.lastIndexOf(".") + 1);
		return strTmp.substring(strTmp.lastIndexOf("$") + 1);
	}

	@Override
	public abstract void run();
}
