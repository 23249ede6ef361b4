/*
 * Serializable command message holding a plugin id, a message type, two int parameters and a byte
 * payload, with a dump method that logs every field. setRes stores the array reference it is
 * given, so later changes by the caller show through.
 */
package com.galsario.remote.bean;

import android.util.Log;

import java.io.Serializable;

public class SessionCmdBean implements Serializable{

	static final long serialVersionUID = 1L;

	private int    pluginId;
	private int    msgType;

	private int    wparam;
	private int    lparam;
	private byte[] res;
	
	
	/**
	 * Logs at verbose level under the IRISView tag. The payload becomes 0x followed by two
	 * uppercase hex digits per byte, so bytes 1 and 255 give 0x01FF. An empty array gives just 0x,
	 * and a null payload throws inside the try and is logged as 0x00.
	 */
	public void dump(){
	    String TAG = "IRISView";
		StringBuffer resBuffer = new StringBuffer();
		resBuffer.append("0x");
        try{
        	for (int i=0; i<res.length; i++) {
			 resBuffer.append(String.format("%02X", res[i]));
		   }
        }catch(Exception e){
        	resBuffer.append("00");
        }

	    Log.v(TAG,"this:"   +this);
	    Log.v(TAG,"pluginId:"+pluginId);
	    Log.v(TAG,"msgType:"+msgType);
	    Log.v(TAG,"wparam:" +wparam);
	    Log.v(TAG,"lparam:" +lparam);
	    Log.v(TAG,"res:"    +resBuffer.toString());
	}
	
	
	
	public int getPluginId() {
		return pluginId;
	}
	public void setPluginId(int pluginId) {
		this.pluginId = pluginId;
	}
	public int getMsgType() {
		return msgType;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	public int getWparam() {
		return wparam;
	}
	public void setWparam(int wparam) {
		this.wparam = wparam;
	}
	public int getLparam() {
		return lparam;
	}
	public void setLparam(int lparam) {
		this.lparam = lparam;
	}
	public byte[] getRes() {
		return res;
	}
	public void setRes(byte[] res) {
		this.res = res;
	}
	
}
