/*
 * Serializable data message holding a plugin id, a message type, hotspot x and y, a byte payload
 * and its recorded size. hotspotx and hotspoty have no setters here. setData does not update
 * datasize; call setDataSize afterwards to copy the array length.
 */
package com.galsario.remote.bean;

import android.util.Log;

import java.io.Serializable;

public class SessionDataBean implements Serializable {

	static final long serialVersionUID = 1L;

	private int    pluginId;
	private int    msgType;

	private int    hotspotx;
	private int    hotspoty;
	private int    datasize;
	private byte[] data;

	
	/**
	 * Logs every field at verbose level under the IRISView tag. Each payload byte becomes two
	 * uppercase hex digits after 0x, so bytes 16 and 10 give 0x100A. A null payload is logged as
	 * 0x00.
	 */
	public void dump(){
	    String TAG = "IRISView";
	    StringBuffer dataBuffer = new StringBuffer();
	    dataBuffer.append("0x");
        try{
        	for (int i=0; i<data.length; i++) {
        		dataBuffer.append(String.format("%02X", data[i]));
		   }
        }catch(Exception e){
        	dataBuffer.append("00");
        }

	    Log.v(TAG,"this:"+ this);
	    Log.v(TAG,"pluginId:"   + pluginId);
	    Log.v(TAG,"msgType:"   + msgType);
	    Log.v(TAG,"hotspotx:"+ hotspotx);
	    Log.v(TAG,"hotspoty:"+ hotspoty);
	    Log.v(TAG,"datasize:"+ datasize);
	    Log.v(TAG,"data:"    +dataBuffer.toString());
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
	public int getHotspotX() {
		return hotspotx;
	}
	public int getHotspotY() {
		return hotspoty;
	}
	public int getDataSize() {
		return datasize;
	}
	/**
	 * Records the length of the data set with setData.
	 */
	public void setDataSize(){
		// Throws a NullPointerException if setData has not supplied an array.
		this.datasize = data.length;
	}
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
}
