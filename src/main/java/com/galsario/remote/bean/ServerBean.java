package com.galsario.remote.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.galsario.remote.provider.Remote;
import com.galsario.remote.utils.Common;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * One streamer: a saved row of Remote.Servers (id >= 0) or a discovered server (id -1 LAN, -2 WAN).
 * macAddr is the address as saved (host name or IP); macIP is what it resolves to.
 */
public class ServerBean implements Serializable, Cloneable {

	static final long serialVersionUID = 1L;

	private long id;
	private String macName;
	private String macAddr;
	private String macPwd;
	private int macPort = Common.DEFAULT_PORT;
	private String macResolution = Common.RESOLUTION_SERVER_NATIVE;
	private int macSaveType = Common.MAC_MANUAL;
	private int macWorkType;
	private String macUid;
	private String macJid;
	private boolean macOnline;
	private byte[] macHWAddr;
	private int macNetDevType;

	private String macIP = Common.IP_NULL;
	private String macUpnpIp;
	private int macUpnpAuthPort;
	private int macUpnpVideoPort;
	private int macUpnpAudioPort;

	public ServerBean() {
	}

	/**
	 * Reads a row queried with Remote.Servers.PROJECTION. isDBCrypt is accepted for the encrypted
	 * store that Common.isEnableDBCrypt would select; it is off, so values are read as stored.
	 */
	public ServerBean(Cursor cur, boolean isDBCrypt) {
		id = cur.getLong(Common.DB_KEY_ID);
		macName = cur.getString(Common.DB_KEY_NAME);
		macAddr = cur.getString(Common.DB_KEY_ADDR);
		macPwd = cur.getString(Common.DB_KEY_PWD);
		macPort = cur.getInt(Common.DB_KEY_PORT);
		macResolution = cur.getString(Common.DB_KEY_RESOLUTION);
		macSaveType = cur.getInt(Common.DB_KEY_SAVE_TYPE);
		macWorkType = cur.getInt(Common.DB_KEY_WORK_TYPE);
		macUid = cur.getString(Common.DB_KEY_UID);
		macJid = cur.getString(Common.DB_KEY_JID);
		macOnline = cur.getInt(Common.DB_KEY_ONLINE) != 0;
		macHWAddr = cur.getBlob(Common.DB_KEY_HWADDR);
		macNetDevType = cur.getInt(Common.DB_KEY_NETDEVTYPE);
	}

	/**
	 * The row's columns, all but the id, under the names of Remote.Servers.COLUMNS.
	 */
	public ContentValues getCV(boolean isDBCrypt) {
		String[][] col = Remote.Servers.COLUMNS;
		ContentValues cv = new ContentValues();
		cv.put(col[Common.DB_KEY_NAME][0], macName);
		cv.put(col[Common.DB_KEY_ADDR][0], macAddr);
		cv.put(col[Common.DB_KEY_PWD][0], macPwd);
		cv.put(col[Common.DB_KEY_PORT][0], macPort);
		cv.put(col[Common.DB_KEY_RESOLUTION][0], macResolution);
		cv.put(col[Common.DB_KEY_SAVE_TYPE][0], macSaveType);
		cv.put(col[Common.DB_KEY_WORK_TYPE][0], macWorkType);
		cv.put(col[Common.DB_KEY_UID][0], macUid);
		cv.put(col[Common.DB_KEY_JID][0], macJid);
		cv.put(col[Common.DB_KEY_ONLINE][0], macOnline ? 1 : 0);
		cv.put(col[Common.DB_KEY_HWADDR][0], macHWAddr);
		cv.put(col[Common.DB_KEY_NETDEVTYPE][0], macNetDevType);
		return cv;
	}

	@Override
	public Object clone() {
		try {
			ServerBean bean = (ServerBean) super.clone();
			if (macHWAddr != null)
				bean.macHWAddr = macHWAddr.clone();
			return bean;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Resolves the saved address, a host name or an IP, to an IP; Common.IP_NULL when it can't.
	 */
	public void updateMacIP() {
		try {
			macIP = InetAddress.getByName(macAddr).getHostAddress();
		} catch (Exception e) {
			macIP = Common.IP_NULL;
		}
	}

	/**
	 * "00:1A:2B:3C:4D:5E" style, or "" when there is no hardware address.
	 */
	public String getMacHWAddrString() {
		StringBuilder sb = new StringBuilder();
		if (macHWAddr != null) {
			for (byte b : macHWAddr) {
				if (sb.length() > 0)
					sb.append(':');
				sb.append(String.format("%02X", b));
			}
		}
		return sb.toString();
	}

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getMacName() {
		return macName;
	}
	public void setMacName(String macName) {
		this.macName = macName;
	}
	public String getMacAddr() {
		return macAddr;
	}
	public void setMacAddr(String macAddr) {
		this.macAddr = macAddr;
	}
	public String getMacPwd() {
		return macPwd;
	}
	public void setMacPwd(String macPwd) {
		this.macPwd = macPwd;
	}
	public int getMacPort() {
		return macPort;
	}
	public void setMacPort(int macPort) {
		this.macPort = macPort;
	}
	public String getMacResolution() {
		return macResolution;
	}
	public void setMacResolution(String macResolution) {
		this.macResolution = macResolution;
	}
	public int getMacSaveType() {
		return macSaveType;
	}
	public void setMacSaveType(int macSaveType) {
		this.macSaveType = macSaveType;
	}
	public int getMacWorkType() {
		return macWorkType;
	}
	public void setMacWorkType(int macWorkType) {
		this.macWorkType = macWorkType;
	}
	public String getMacUid() {
		return macUid;
	}
	public void setMacUid(String macUid) {
		this.macUid = macUid;
	}
	public String getMacJid() {
		return macJid;
	}
	public void setMacJid(String macJid) {
		this.macJid = macJid;
	}
	public boolean getMacOnline() {
		return macOnline;
	}
	public void setMacOnline(boolean macOnline) {
		this.macOnline = macOnline;
	}
	public byte[] getMacHWAddr() {
		return macHWAddr;
	}
	public void setMacHWAddr(byte[] macHWAddr) {
		this.macHWAddr = macHWAddr;
	}
	public int getMacNetDevType() {
		return macNetDevType;
	}
	public void setMacNetDevType(int macNetDevType) {
		this.macNetDevType = macNetDevType;
	}
	public String getMacIP() {
		return macIP;
	}
	public void setMacIP(String macIP) {
		this.macIP = macIP;
	}
	public String getMacUpnpIp() {
		return macUpnpIp;
	}
	public void setMacUpnpIp(String macUpnpIp) {
		this.macUpnpIp = macUpnpIp;
	}
	public int getMacUpnpAuthPort() {
		return macUpnpAuthPort;
	}
	public void setMacUpnpAuthPort(int macUpnpAuthPort) {
		this.macUpnpAuthPort = macUpnpAuthPort;
	}
	public int getMacUpnpVideoPort() {
		return macUpnpVideoPort;
	}
	public void setMacUpnpVideoPort(int macUpnpVideoPort) {
		this.macUpnpVideoPort = macUpnpVideoPort;
	}
	public int getMacUpnpAudioPort() {
		return macUpnpAudioPort;
	}
	public void setMacUpnpAudioPort(int macUpnpAudioPort) {
		this.macUpnpAudioPort = macUpnpAudioPort;
	}
}
