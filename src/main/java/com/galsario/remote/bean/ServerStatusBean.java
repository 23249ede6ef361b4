/*
 * Serializable set of three server flags; a new instance asks for no delay and no reconnect, but
 * does ask for a version check.
 */
package com.galsario.remote.bean;

import java.io.Serializable;

public class ServerStatusBean implements Serializable{

	static final long serialVersionUID = 1L;

	public boolean bNeedDelay;
	public boolean bNeedReconnect;
	public boolean bNeedChkVersion;
	
	public ServerStatusBean(){
		bNeedDelay = false;
		bNeedReconnect = false;
		bNeedChkVersion = true;
	}
}
