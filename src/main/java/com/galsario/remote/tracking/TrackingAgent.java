/*
 * Records usage data for a session, writes it in app-private storage, and uploads files left by
 * earlier sessions. initAgent must run first: it starts a background thread that uploads every
 * file matching the tracking name pattern, and it builds the header from the package version, the
 * OS version, an MD5 hash of ANDROID_ID and a start timestamp, and picks this session's file name.
 * Callers fill the entry returned by getConnection, append it with postConnection, and call commit
 * to write the header and all posted entries. The enabled flag is loaded by initAgent and saved
 * back by commit.
 */
package com.galsario.remote.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

public class TrackingAgent {

	private static boolean DEBUG = false;
	
	private static final String TAG = "TrackingAgent";
	
	private static final String TRACKING_FILE_NAME = "tracking_%s_%s.csv";
	/**
	 * Matches names produced from TRACKING_FILE_NAME with an eight-digit date and a six-digit
	 * time; find() means a name only needs to contain the match.
	 */
	private static final Pattern TRACKING_FILE_PATTERN = Pattern.compile("tracking_([0-9]{8})_([0-9]{6}).csv");
	private static final String UPLOAD_URL = "http://tracking.example";
	
	/**
	 * The static methods all work on this single instance.
	 */
	private static TrackingAgent _instance = null;
	private TrackingEntryHeader mHeaderEntry = null;
	private TrackingEntryConnection mCurrentConnectionEntry = null;
	private ArrayList<TrackingEntry> mConnectionEntryList = null;
	private String mTrackingFileName = null;
	private boolean mEnabled = true;
	
	private TrackingAgent() { }

	private static synchronized TrackingAgent instance() {
		if(_instance == null) {
			_instance = new TrackingAgent();
		}
		return _instance;
	}

	public static void initAgent(final Context context, String projectCode) {
		if(DEBUG) Log.v(TAG, "TrackingAgent::initAgent");
		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String lastTrackingDate = prefs.getString("TRACKING_UPLOAD_DATE", "");
		final boolean lastTrackingSucc = prefs.getBoolean("TRACKING_UPLOAD_SUCC", false);	
		final String curDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
		
		// An upload starts after a successful run or on the first start of a new day, so after a
		// failed upload later starts the same day skip it.
		if(lastTrackingSucc || !lastTrackingDate.equals(curDate)) {
			new Thread() {
				@Override
				public void run() {
					SharedPreferences.Editor editor = prefs.edit();
					//no matter what has happened (upload succ or not), we put this value here 
					String[] files = context.fileList();
					for(String f:files) {
						if(TRACKING_FILE_PATTERN.matcher(f).find()) {
							// The date is staged once per matching file and committed only
							// together with the success flag.
							editor.putString("TRACKING_UPLOAD_DATE", curDate);
							if(DEBUG) Log.v(TAG, "TrackingAgent::initAgent tracking file:" + f);
							int failedTime = 0;
							// Each file gets up to three tries, and only the reply "1" counts as
							// success, after which the file is deleted.
							while(failedTime < 3) {
								File file = context.getFileStreamPath(f);
								// The system property tracking.upload.url overrides the built-in
								// upload address.
								String result = HttpPostUtil.upload(System.getProperty("tracking.upload.url", UPLOAD_URL), file);
								if("1".equals(result)) {
									if(DEBUG) Log.i(TAG, "TrackingAgent::initAgent upload file:" + f);
									context.deleteFile(f);
									break;
								}
								++failedTime;
							}
							// The first file that fails three times ends the thread, so it and any
							// later files stay on disk for a later attempt.
							if(failedTime >= 3) {
								if(DEBUG) Log.w(TAG, "TrackingAgent::initAgent upload failed 3 times");
								//upload failed!
								editor.putBoolean("TRACKING_UPLOAD_SUCC", false);
								editor.commit();
								return;
							} else {
								Log.i(TAG, "Upload tracking data done");
								editor.putBoolean("TRACKING_UPLOAD_SUCC", true);
								editor.commit();
							}
						}
					}
				}
			}.start();
		} else {
			Log.i(TAG, "Skipping upload tracking data");
		}
			
		String LogTag = "STRCS";
		String LogVer = "0002";
		String ProjectCode = projectCode;
		String SWVer = "0.0.0.0";
		String UID = "";
		String OSName = "Android";
		String OSVersion = Build.VERSION.RELEASE;
		// HH is the 24-hour clock, so morning and evening times differ.
		String TimeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		PackageManager pm = context.getPackageManager();
		try {
			SWVer = pm.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) { }
		try {
        	// The id is hashed with MD5 and written as 32 uppercase hex digits; on an exception
        	// UID keeps whatever value it held at that point.
        	UID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        
        	StringBuffer md5buffer = new StringBuffer();
        	MessageDigest algo = MessageDigest.getInstance("MD5");
        	algo.reset();
        	algo.update(UID.getBytes());
        
        	for (byte b:algo.digest())
        		md5buffer.append(String.format("%02X", b));
        
        	UID = md5buffer.toString();
		} catch(Exception ex) {
			Log.e(TAG, "TrackingAgent::initAgent " + ex.toString());
		}
			
		TrackingAgent agent = instance();
		// The date and time formats match TRACKING_FILE_PATTERN, so a later initAgent picks this
		// file up for upload.
		agent.mTrackingFileName = String.format(TRACKING_FILE_NAME, new SimpleDateFormat("yyyyMMdd").format(new Date()), 
													new SimpleDateFormat("HHmmss").format(new Date()));
		agent.mHeaderEntry = new TrackingEntryHeader();
		agent.mHeaderEntry.setLogTag(LogTag);
		agent.mHeaderEntry.setLogVersion(LogVer);
		agent.mHeaderEntry.setProjectCode(ProjectCode);
		agent.mHeaderEntry.setSoftwareVersion(SWVer);
		agent.mHeaderEntry.setUID(UID);
		agent.mHeaderEntry.setOsName(OSName);
		agent.mHeaderEntry.setOsVersion(OSVersion);
		agent.mHeaderEntry.setTimestamp(TimeStamp);
		// Re-running initAgent replaces the list, so entries posted before it are no longer
		// written.
		agent.mConnectionEntryList = new ArrayList<TrackingEntry>();
		agent.mEnabled = prefs.getBoolean("TRACKING_ENABLED", true);
		
		if(DEBUG) Log.v(TAG, "TrackingAgent::initAgent mEnabled:" + agent.mEnabled);
	}


	public static synchronized TrackingEntryConnection getConnection() {

		if(DEBUG) Log.v(TAG, "TrackingAgent::getConnection");
		
		TrackingAgent agent = instance();
		// The same entry is returned until postConnection clears it.
		if(agent.mCurrentConnectionEntry == null) {
			agent.mCurrentConnectionEntry = new TrackingEntryConnection();
		}
		return agent.mCurrentConnectionEntry;
	}

	
	public static synchronized boolean postConnection() {
		if(DEBUG) Log.v(TAG, "TrackingAgent::postConnection");
		
		TrackingAgent agent = instance();
		// ArrayList.add returns true, so the current entry is cleared and the next getConnection
		// creates a fresh one.
		boolean status = agent.mConnectionEntryList.add(agent.mCurrentConnectionEntry);
		if(status) {
			agent.mCurrentConnectionEntry = null;
		}
		return status;
	}

	
	public static synchronized void commit(final Context context) {
		if(DEBUG) Log.v(TAG, "TrackingAgent::commit");
		
		TrackingAgent agent = instance();
		// The file is opened in MODE_PRIVATE, which replaces its contents, so each commit rewrites
		// the header and every entry posted so far; initAgent must have run first.
		if(agent.mEnabled) {
			StringBuffer content = new StringBuffer();
			content.append(agent.mHeaderEntry.toString());
			for(TrackingEntry entry:agent.mConnectionEntryList) {
				content.append(entry.toString());
			}
			try {
				FileOutputStream fos = context.openFileOutput(agent.mTrackingFileName,
																Context.MODE_PRIVATE);
				try {
					fos.write(content.toString().getBytes());
				} finally {
					fos.close();
				}
				if(DEBUG) Log.v(TAG, "TrackingAgent::commit file " + agent.mTrackingFileName);
			} catch(Exception ex) {
				Log.e(TAG, "TrackingAgent::commit " + ex.toString());
			}
		}
		//save the flag to SharedPerference
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("TRACKING_ENABLED", agent.mEnabled).commit();
	}    


	public static void setTrackingEnabled(boolean flag) {
		// Not synchronized; the new value takes effect at the next commit.
		instance().mEnabled = flag;
	}
	
	public static void setDebug(boolean flag) {
		DEBUG = flag;
	}
}
