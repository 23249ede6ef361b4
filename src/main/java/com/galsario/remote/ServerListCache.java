/*
 * A single, lazily created holder of a string-keyed table of WAN servers; the table is static and
 * the constructor public, so any new instance replaces it.
 */
package com.galsario.remote;

import com.galsario.remote.bean.ServerBean;

import java.util.Hashtable;

final class ServerListCache {
	
	private static ServerListCache mInstance = null;
	
	public static synchronized ServerListCache getInstance() {
		if (mInstance == null) {
			mInstance = new ServerListCache();
		}
		
		return mInstance;
	}
	
	private static Hashtable<String, ServerBean> wanServerMap;
	public ServerListCache() {
		wanServerMap = new Hashtable<String, ServerBean>();
	}
	
	public Hashtable<String, ServerBean> getWANListCache() {
		return wanServerMap;
	}
	
	public void clear() {
		wanServerMap.clear();
	}
}
