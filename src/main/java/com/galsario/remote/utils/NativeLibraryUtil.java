/*
 * Loads a native library by name, reporting any failure as false instead of throwing.
 */
package com.galsario.remote.utils;

public class NativeLibraryUtil {
	public static boolean tryLoadLibrary(String libName) {
		boolean bLoaded = false;
		
		try {
			Runtime.getRuntime().loadLibrary(libName);
			bLoaded = true;
		}
		catch (Throwable ex) {
		}
		
		return bLoaded;
	}
}
