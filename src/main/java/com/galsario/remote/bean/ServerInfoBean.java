package com.galsario.remote.bean;

import java.io.Serializable;

/**
 * What the streamer reports once a connection is accepted; the native side fills the fields by
 * name (JNILib.nativeGetServerInfo).
 */
public class ServerInfoBean implements Serializable {

	static final long serialVersionUID = 1L;

	private int version;
	private int type;
	private int width;
	private int height;

	public int getVersion() {
		return version;
	}
	public int getType() {
		return type;
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
}
