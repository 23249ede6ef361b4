/*
 * A ListView that shows remote servers by merging servers saved in a content provider with servers
 * reported at run time by native code. Construction loads the saved rows into dbList, copies them
 * into listItem (the vector the adapter renders), starts a thread that pulls reports from JNILib
 * and posts each one to mHandler, and schedules a repeating probe. Reports that a server is online
 * go through on_update, which either marks matching rows online or appends the report as a new
 * row; offline reports go through off_update. doHandshake checks saved servers in an AsyncTask and
 * applies the results on the UI thread. destroy stops the thread and the timer.
 */
package com.galsario.remote;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.pad.R;
import com.galsario.remote.provider.Remote;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.ServerComparator;
import com.galsario.remote.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class ServerListView extends ListView {
	private final static String TAG = "IRISMain";
	private final static boolean DEBUG = false;
	
	/**
	 * listItem backs the adapter and holds both saved rows and discovered rows; dbList holds only
	 * the rows read from the provider, so reconServerList and darkenItem can rebuild listItem from
	 * it.
	 */
	private Vector<ServerBean> listItem, dbList;
	private ServerListAdapter mListAdapter;
	private final Timer timer = new Timer();
	/**
	 * Keyed by jid and filled by getServerFromWan even while bJingleThreadRun is false, so
	 * refresh_wan_list can later replay the cached entries into the list.
	 */
	private Hashtable<String, ServerBean> wanServerMap;
	private ListViewListener mListener;
	

	private Handler mHandler = new Handler();
	private GetServerItemThread mGetServerItemThread = null;
	/**
	 * Until startGetJingleInfoThread sets this, WAN reports only update wanServerMap and leave the
	 * visible list unchanged.
	 */
	private boolean bJingleThreadRun = false;
	
	public interface ListViewListener {
		public void doHandshakeBeforeConnect(ServerBean macBean);
	}

	public ServerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ServerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ServerListView(Context context) {
		super(context);
		init();
	}

	public int getItemCount() {
		return mListAdapter.getCount();
	}

	public void setListViewListener(ListViewListener listener) {
		mListener = listener;
	}

	private void setListener() {
		this.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Requires setListViewListener to have been called before the first click, since
				// mListener is used without a check.
				ServerBean AMBTmp = (ServerBean) mListAdapter.getItem(position);
				mListener.doHandshakeBeforeConnect(AMBTmp);
			}
		});
	}

	/**
	 * The adapter is bound to listItem while it is still empty, so later changes to listItem show
	 * up once repaintListView calls notifyDataSetChanged. Reports from the server thread are
	 * posted through mHandler, which belongs to the thread that built this view, so they are
	 * applied after this method has filled listItem from dbList.
	 */
	private void init() {
		listItem = new Vector<ServerBean>();
		mListAdapter = new ServerListAdapter(getContext(), R.layout.list_items, listItem);
		setAdapter(mListAdapter);
		mListAdapter.sort(new ServerComparator().IdComparator);
		setListener();

		dbList = getServerListFromDB();
	
		wanServerMap = ServerListCache.getInstance().getWANListCache();
		
		if(mGetServerItemThread == null){
			mGetServerItemThread = new GetServerItemThread();
			mGetServerItemThread.start();
		}

		listItem.addAll(dbList);
		repaintListView();
		
		this.init_xf_probe_timer();
	}	

	/**
	 * Turns on list updates from WAN reports and replays the cached WAN entries through on_update.
	 */
	public void startGetJingleInfoThread()
	{
		bJingleThreadRun = true;
		refresh_wan_list();
	}

	/**
	 * Drops every discovered row by rebuilding listItem from the saved rows, then re-adds the
	 * cached WAN entries if WAN handling is on.
	 */
	public void reconServerList() {
		listItem.clear();
		listItem.addAll(dbList);
		
		if(bJingleThreadRun){			
			refresh_wan_list();
		}
		
		repaintListView();		
	}
	

	/**
	 * Marks a LAN report as online, tags it with the LAN id and uses its IP as its address before
	 * merging it into the list.
	 */
	private void getServerFromLan(final ServerBean mac)
	{		
		mac.setMacOnline(true);
		mac.setMacWorkType(Common.MAC_LAN);
		mac.setId(Common.SERVER_FROM_LAN);
		mac.setMacAddr(mac.getMacIP());
		
		on_update(mac);
	}
	
	/**
	 * A report whose jid is "CLEAN_ALL" empties the WAN cache and the WAN rows instead of
	 * describing a server. Any other report replaces or removes the cache entry with the same jid.
	 */
	private void getServerFromWan(final ServerBean mac)
	{		
		mac.setMacWorkType(Common.MAC_WAN);
		mac.setId(Common.SERVER_FROM_WAN);
		mac.setMacAddr("0.0.0.0");
		
		
		if(mac.getMacJid().equals("CLEAN_ALL")){
			clearJingleList();
		}
		else {
		
			if(!mac.getMacOnline()){// offline server			
				wanServerMap.remove(mac.getMacJid());
				if(bJingleThreadRun)
					off_update(mac);
				
			}
			else {
				wanServerMap.put(mac.getMacJid(), mac);
				if(bJingleThreadRun)
					on_update(mac);
			}	
		}
	}
	
	/**
	 * Runs on the Timer thread, not the UI thread. It collects cached WAN entries that have a uid,
	 * plus saved servers that are online, of WAN work type and have a uid, and passes them to the
	 * native call in one array. The two locks are taken one after the other, never nested.
	 */
	private void do_xf_upnp_probe() {
		
		ServerBean[] nativetest_stun_pool = null;
		List<ServerBean> arr = new ArrayList<ServerBean>();

		synchronized(wanServerMap) {
			Iterator<Map.Entry<String, ServerBean>> iter = wanServerMap.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry<String, ServerBean> entry = iter.next();
				if( TextUtils.isEmpty(entry.getValue().getMacUid()) == false){				
					arr.add(entry.getValue());
				}
			}
		}
		
		// online WAN servers from the db list are probed together with the jingle list
		synchronized(dbList){
			for(ServerBean nativetest_mac : dbList ){
				if(nativetest_mac != null
						&& nativetest_mac.getMacWorkType()== Common.MAC_WAN 
						&& nativetest_mac.getMacOnline() 
						&& TextUtils.isEmpty(nativetest_mac.getMacUid()) == false)
				{
					arr.add(nativetest_mac);
				}	
			}
		}
		
		nativetest_stun_pool = ((ServerBean[])arr.toArray(new ServerBean[arr.size()]));
		arr = null;

		// An empty pool, for example when no entry has a uid, skips the native call.
		if ((nativetest_stun_pool != null) && (nativetest_stun_pool.length > 0)) {			
			JNILib.nativeHandshakeXfServer(nativetest_stun_pool, 15);
		}
	}
	
	/**
	 * The first probe runs at once (delay 0) and then every 60000 ms on the single thread of the
	 * shared Timer.
	 */
	public void init_xf_probe_timer(){				
		int time_period = 60*1000;		

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				do_xf_upnp_probe();
			}
		}, 0, time_period);
	}

	/**
	 * Holds the last started task so a new doHandshake can cancel it.
	 */
	private AsyncTask<Void, Void, ServerBean[]> handshakeAsyncTask = null;
	
	/**
	 * Works on clones of the saved servers in the background; handshakePost then copies the
	 * results onto the real rows on the UI thread.
	 */
	class HandshakeAsyncTask extends AsyncTask<Void, Void, ServerBean[]> {
		List<ServerBean> handshakePool = null;
		ServerBean[] handshakeSucceedArray = null;
		List<ServerBean> domainResPool = null;

		@Override
		protected ServerBean[] doInBackground(Void... params) {
			handshakePool = new ArrayList<ServerBean>();
			domainResPool = new ArrayList<ServerBean>();
			handshakeSucceedArray = null;

			synchronized (dbList) {
				for (ServerBean mb : dbList) {
					ServerBean macBean = (ServerBean) mb.clone();
					domainResPool.add(macBean);
				}
			}

			for (ServerBean macBean : domainResPool) {				
				macBean.updateMacIP();
				if ("0.0.0.0".equals(macBean.getMacIP()) != true) {
					handshakePool.add(macBean);
				}
			}
						
			int limit = 4;
			if ((handshakePool != null) && (handshakePool.size() > 0)) {
				
				handshakeSucceedArray = JNILib
						.nativeHandshakeServer((ServerBean[]) handshakePool
								.toArray(new ServerBean[handshakePool.size()]), limit);
				
			}

			return handshakeSucceedArray;
		}

		/**
		 * First copies each resolved IP back to the saved MAC_MANUAL row with the same id. Then
		 * each handshaken clone is matched against the servers that answered; a match marks it
		 * online, copies uid, hardware address and device type, and merges it with on_update.
		 */
		private void handshakePost() {
			
			synchronized (dbList) {
				for (ServerBean mb : dbList) {
					if (mb.getMacSaveType() == Common.MAC_MANUAL) {
						for (ServerBean item : domainResPool) {
							if (mb.getId() == item.getId()){
								mb.setMacIP(item.getMacIP());								
								break;
							}
						}
					}
				}
			}

			if (handshakeSucceedArray != null) {
				
				for (ServerBean prepareBean : handshakePool) {
					boolean is_found = false;
					for (ServerBean succBean : handshakeSucceedArray) {
						boolean is_uid = is_same_uid(prepareBean, succBean)
								&& is_same_ip(prepareBean, succBean);
						is_uid |= prepareBean.getMacUid() == null
								&& is_same_ip_and_port(prepareBean, succBean);
						is_uid |= is_same_uid(prepareBean, succBean)
								&& prepareBean.getMacSaveType() != Common.MAC_MANUAL;
						
						is_found |= is_uid;
						if (is_uid == true) {
														
							prepareBean.setMacOnline(true);
							prepareBean.setMacUid(succBean.getMacUid());
							prepareBean.setMacWorkType(Common.MAC_MANUAL);	
							prepareBean.setMacHWAddr( succBean.getMacHWAddr());
							prepareBean.setMacNetDevType(succBean.getMacNetDevType());
								
							on_update(prepareBean);
							
							break;
						}

					}
					
					// An unmatched clone is marked offline, except one already online with WAN
					// work type, which keeps its state.
					if (is_found == false 
							&& (prepareBean.getMacOnline() != true || Common.MAC_WAN != prepareBean.getMacWorkType())) {
						
						prepareBean.setMacOnline(false);
						prepareBean.setMacWorkType(Common.MAC_MANUAL);
						off_update(prepareBean);
					}

				}
			}

			handshakeSucceedArray = null;

		}

		@Override
		protected void onPostExecute(ServerBean[] result) {
			
			// A task cancelled by a later doHandshake does not apply its results.
			if (this.isCancelled() == true) {
				return;
			}
			handshakePost();
			
		}	
	}
	
	/**
	 * Cancels any running handshake first; with an empty dbList the old task is cancelled and no
	 * new one starts.
	 */
	public void doHandshake() {
		if (handshakeAsyncTask != null) {
			handshakeAsyncTask.cancel(true);
		}

		int size = 0;
		size = dbList.size();

		if (size > 0) {			
			handshakeAsyncTask = (new HandshakeAsyncTask().execute());
		}
	}


	/**
	 * Every change to listItem ends here, so rows are re-sorted by IdComparator before the adapter
	 * is notified.
	 */
	public void repaintListView() {		
		Collections.sort(listItem, new ServerComparator().IdComparator);
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * The Uri comes from the host Activity's intent, so the context must be an Activity. Rows with
	 * an empty name are skipped and every row starts offline. Any exception is logged and the rows
	 * read until then are returned; the "addr DESC" order is replaced by the id sort in
	 * repaintListView.
	 */
	private Vector<ServerBean> getServerListFromDB() {
		Vector<ServerBean> list = new Vector<ServerBean>();
		Activity host = (Activity) getContext();
		Uri uri;
		try {
			uri = host.getIntent().getData();

			Cursor cur = host.managedQuery(uri, Remote.Servers.PROJECTION, null, null,
					"addr DESC");
			if (cur.moveToFirst()) {
				do {
					ServerBean macBean = new ServerBean(cur, Common.isEnableDBCrypt());
					if (TextUtils.isEmpty(macBean.getMacName()) == false) {
						macBean.setMacOnline(false);
						list.add(macBean);
					}
				} while (cur.moveToNext());
			}
		} catch (Exception ex) {
			Log.e(TAG, "ServerListView::getServerListFromDB " + ex.toString());
		}
		return list;
	}

	/**
	 * Returns false if either bean is null or either IP is empty, so two empty IPs never count as
	 * equal.
	 */
	private boolean is_same_ip(ServerBean src, ServerBean dst) {
		boolean is_ip = false;
		if (src != null && dst != null) {
			if (TextUtils.isEmpty(src.getMacIP()) != true
					&& TextUtils.isEmpty(dst.getMacIP()) != true) {
				is_ip = src.getMacIP().equals(dst.getMacIP());
			}
		}
		return is_ip;
	}
	
	/**
	 * Like is_same_ip, but the ports must also be equal.
	 */
	private boolean is_same_ip_and_port(ServerBean src, ServerBean dst) {
		boolean is_ip = false;
		if (src != null && dst != null) {
			if (TextUtils.isEmpty(src.getMacIP()) != true
					&& TextUtils.isEmpty(dst.getMacIP()) != true) {
				is_ip = src.getMacIP().equals(dst.getMacIP())
						&& src.getMacPort() == dst.getMacPort();
			}
		}
		return is_ip;
	}	


	/**
	 * Returns false if either bean is null or either uid is empty.
	 */
	private boolean is_same_uid(ServerBean src, ServerBean dst) {
		boolean is_uid = false;
		if (src != null && dst != null) {
			if (TextUtils.isEmpty(src.getMacUid()) != true
					&& TextUtils.isEmpty(dst.getMacUid()) != true) {
				
				is_uid = src.getMacUid().equals(dst.getMacUid());
			}
		}
		return is_uid;
	}

	/**
	 * Returns false if either bean is null or either jid is empty.
	 */
	private boolean is_same_jid(ServerBean src, ServerBean dst) {
		boolean is_jid = false;
		if (src != null && dst != null) {
			if (TextUtils.isEmpty(src.getMacJid()) != true
					&& TextUtils.isEmpty(dst.getMacJid()) != true) {
				is_jid = src.getMacJid().equals(dst.getMacJid());
			}
		}
		return is_jid;
	}

	/**
	 * Acts only on a report of device type 0. The row takes the reported hardware address if its
	 * type is 0 or 9999, or is 1 with the same IP, and the address strings differ; the change is
	 * then written to the provider.
	 */
	private void try_update_mac(ServerBean item, ServerBean object) {
		if (object.getMacNetDevType() == 0) {
			if (item.getMacNetDevType() == 0
					|| item.getMacNetDevType() == 9999
					|| (item.getMacNetDevType() == 1 
						&& is_same_ip(item, object))) {
				if (item.getMacHWAddrString().equals(object.getMacHWAddrString()) != true) {
					item.setMacNetDevType(object.getMacNetDevType());
					item.setMacHWAddr(object.getMacHWAddr());
					updateRecordToDB(item);
				}
			}
		}
	}

	/**
	 * Rows with id >= 0 are saved rows; rows with a negative id are what the code calls account
	 * beans. If no row claims the report, is_jingle stays true and the report itself is appended
	 * as a new row.
	 */
	private void on_update(ServerBean object) {
		boolean is_jingle = true;
		synchronized (listItem) {
			
			try_update_loop: for (ServerBean item : listItem) {
				boolean is_updated = false;
								
				if (item.getId() >= 0){ //not account bean
					
					// A saved row without a uid can only be matched by IP from a LAN or manual
					// report; it then takes the report's uid and becomes online with MAC_MANUAL
					// work type.
					if(TextUtils.isEmpty(item.getMacUid())){ //no uid
						
						switch (object.getMacWorkType()) {
						   case Common.MAC_LAN:
						   case Common.MAC_MANUAL:
							  if(is_same_ip(object, item)){ //same ip 						
								try_update_mac(item, object);
								is_jingle = false;
								item.setMacOnline(true);
								item.setMacUid(object.getMacUid());							
								item.setMacWorkType(Common.MAC_MANUAL);
							  }	
							  break;
						
							  
						}
						
						continue try_update_loop;
					}
					
					
					// A manually saved row needs the same IP and a manual report. Any other saved
					// row that is offline comes online with the report's work type. If it is
					// online, a smaller numeric work type replaces the current one, and a WAN row
					// always takes the report's fields.
					if (is_same_uid(object, item)) {
						try_update_mac(item, object);

						switch (item.getMacSaveType()) {
						case Common.MAC_MANUAL:
							if(is_same_ip(object, item) && object.getMacWorkType() == Common.MAC_MANUAL){
								item.setMacOnline(true);
								item.setMacWorkType(object.getMacWorkType());
								
								is_jingle = false;
							}
							break;
						default:
							is_jingle = false;
							is_updated = false;							

							// offline
							if (item.getMacOnline() != true) {
								item.setMacOnline(true);
								item.setMacWorkType(object.getMacWorkType());
								is_updated = true;
							} else{ // online	
								if (object.getMacWorkType() < item.getMacWorkType()) {
									item.setMacWorkType(object.getMacWorkType());																			
									is_updated = true;	
								}
								
								if (Common.MAC_WAN == item.getMacWorkType()){
									is_updated = true;
								}
									
							}

							// Which fields are copied depends on the work type the row has after
							// the steps above.
							if (is_updated) {														
								switch (item.getMacWorkType()) {
								case Common.MAC_WAN:								
									item.setMacIP(object.getMacIP());
									item.setMacJid(object.getMacJid());									
									item.setMacUpnpIp(object.getMacUpnpIp());
									item.setMacUpnpAuthPort(object.getMacUpnpAuthPort());
									item.setMacUpnpVideoPort(object.getMacUpnpVideoPort());
									item.setMacUpnpAudioPort(object.getMacUpnpAudioPort());	
									
									break;

								case Common.MAC_LAN:
								case Common.MAC_MANUAL:
									item.setMacIP(object.getMacIP());									
									break;
								}
							}
							break;
						}
						continue try_update_loop;
					}
					continue try_update_loop;
				} //end of not account

				// following is account						
				if (is_same_uid(object, item)) {
					
					// A discovered row with the same uid claims the report, so no duplicate row is
					// appended.
					is_jingle = false;
					
					switch (object.getMacWorkType()) {
					case Common.MAC_WAN:
						if( Common.MAC_WAN == item.getMacWorkType()){
							item.setMacUpnpIp(object.getMacUpnpIp());
							item.setMacUpnpAuthPort(object.getMacUpnpAuthPort());
							item.setMacUpnpVideoPort(object.getMacUpnpVideoPort());
							item.setMacUpnpAudioPort(object.getMacUpnpAudioPort());
						}
					break;
						
					case Common.MAC_LAN:
						// A LAN report replaces a discovered WAN row with a clone of the report.
						if (Common.MAC_WAN == item.getMacWorkType()) {
							int i = listItem.indexOf(item);
							listItem.set(i, (ServerBean) object.clone());
						}
						break;
					default:
						break;
					}
					
					continue try_update_loop;
				}
			}
		}

		if (is_jingle) {
			listItem.add(object);			
		}
		
		this.repaintListView();
	}

	/**
	 * Only rows that are online are looked at. A manual report turns off saved rows with the same
	 * uid and IP; a WAN report turns off saved WAN rows with the same jid. A discovered WAN row
	 * with the same jid is removed from the list, and the scan stops at that removal.
	 */
	private void off_update(ServerBean object) {		
		if (null == object) {
			return;
		}

		int remove_array_index = -1;
		synchronized (listItem) {
			off_update_loop: for (ServerBean item : listItem) {
				if (!item.getMacOnline())
					continue off_update_loop;

				/* following is not account */
				if (item.getId() >= 0) {
					
					if (object.getMacWorkType() == Common.MAC_MANUAL) {							
						
						// Without a uid in the report no uid match is possible, so the whole scan
						// ends.
						if(TextUtils.isEmpty(object.getMacUid()) == true)
							break off_update_loop;		
						
						if(TextUtils.isEmpty(item.getMacUid())== true) //no uid item
							continue off_update_loop;	

						if (is_same_uid(object, item) && is_same_ip(object, item)) {
							item.setMacOnline(false);
							
							if (Common.MAC_WAN == item.getMacSaveType()){
								item.setMacIP("0.0.0.0");
							}
						}
					} else if (Common.MAC_WAN == object.getMacWorkType()) {
						if (TextUtils.isEmpty(object.getMacJid()) == true) {
							break off_update_loop;
						}
						if (TextUtils.isEmpty(item.getMacJid()) == true) {
							continue off_update_loop;
						}

						switch (item.getMacWorkType()) {
						case Common.MAC_WAN:
							if (is_same_jid(object, item)) {
								item.setMacOnline(false);
							}
							break;
						}
					}
					continue off_update_loop;
				}
				// following is account
				
				if(TextUtils.isEmpty(object.getMacJid()) == true)
					break off_update_loop;
				
				if(TextUtils.isEmpty(item.getMacJid()) == true)
					continue off_update_loop;
				
				switch (item.getMacWorkType()) {
				case Common.MAC_WAN: 
					if( Common.MAC_WAN == object.getMacWorkType() && is_same_jid(object, item)) {
						remove_array_index = listItem.indexOf(item);

					}
					break;
				default:
				break;
				}
				if (remove_array_index < 0) {
					continue off_update_loop;
				}

				break off_update_loop;
			} // for
		}
		
		if (remove_array_index >= 0) {	
			listItem.remove(remove_array_index);			
		}
		
		repaintListView();
	}

	/**
	 * Adds the bean only if no saved row has its id. For a bean not saved manually, any row that
	 * deleteFormItemList matches to it is removed first, so the new row takes its place.
	 */
	public void addToDBList(final ServerBean macBean) {
		boolean isInDB = false;
		synchronized (dbList) {
			Iterator<ServerBean> iterator = dbList.iterator();
			while (iterator.hasNext()) {
				ServerBean mb = iterator.next();
				if (macBean.getId() == mb.getId()) {
					isInDB = true;
					break;
				}
			}
		}
		if (isInDB == false) {
			dbList.add(macBean);
			if (macBean.getMacSaveType() != Common.MAC_MANUAL) {
				deleteFormItemList(macBean);
			}

			listItem.add(macBean);
			repaintListView();
		}
	}

	/**
	 * Copies only the online flag, by id, to both lists; the list is repainted only if listItem
	 * held a row with that id.
	 */
	public void updateOnlineST(ServerBean macBean) {
		synchronized (dbList) {
			Iterator<ServerBean> iterator = dbList.iterator();
			while (iterator.hasNext()) {
				ServerBean mb = iterator.next();
				if (macBean.getId() == mb.getId()) {
					mb.setMacOnline(macBean.getMacOnline());
					break;
				}
			}
		}

		synchronized (listItem) {
			Iterator<ServerBean> iterator = listItem.iterator();
			while (iterator.hasNext()) {
				ServerBean mb = iterator.next();
				if (macBean.getId() == mb.getId()) {
					mb.setMacOnline(macBean.getMacOnline());
					repaintListView();
					break;
				}
			}
		}
	}

	/**
	 * Replaces the row with the same id in each list with the result of its own clone() call.
	 */
	public void updateToDBList(ServerBean macBean) {

		synchronized (dbList) {
			Iterator<ServerBean> iterator = dbList.iterator();
			while (iterator.hasNext()) {
				ServerBean mb = iterator.next();
				if (macBean.getId() == mb.getId()) {
					dbList.set(dbList.indexOf(mb), (ServerBean) macBean.clone());
					break;
				}
			}
		}

		synchronized (listItem) {
			Iterator<ServerBean> iterator = listItem.iterator();
			while (iterator.hasNext()) {
				ServerBean mb = iterator.next();
				if (macBean.getId() == mb.getId()) {
					listItem.set(listItem.indexOf(mb), (ServerBean) macBean.clone());
					repaintListView();
					break;
				}
			}
		}
	}

	/**
	 * A saved row with the same id ends the search at once. Discovered rows match by uid and the
	 * scan goes on, so the last such row is kept unless a saved row with the id is found after it.
	 */
	public ServerBean getStreamerFromListView(ServerBean mac) {
		ServerBean ret = null;

		if (mac == null)
			return ret;

		synchronized (listItem) {
			Iterator<ServerBean> iterator = listItem.iterator();			
			while (iterator.hasNext()) {
				ServerBean mb = iterator.next();
				
				if(mb.getId() < 0) { // account bean
					if(is_same_uid(mb, mac))
						ret = mb;
					continue;
				}

				if (mac.getId() == mb.getId()) {
					ret = mb;
					break;
				}			
			}
		}

		return ret;
	}

	/**
	 * The bean removed from dbList is also used to remove its row from listItem.
	 */
	public void deleteFromDBList(long macId) {
		
		ServerBean removeITem = null;
		synchronized (dbList) {
			Iterator<ServerBean> iterator = dbList.iterator();
			while (iterator.hasNext()) {
				ServerBean mb = iterator.next();
				if (macId == mb.getId()) {
					removeITem = mb;
					break;
				}
			}
		}
		
		if (removeITem != null) {
			dbList.remove(removeITem);
		}

		if (removeITem != null) {
			deleteFormItemList(removeITem);
		}
	}

	/**
	 * Saved rows match by id, discovered LAN rows by uid, discovered WAN rows by jid; only the
	 * first match is removed. Discovered rows of other work types never match.
	 */
	public void deleteFormItemList(ServerBean object) {
		
		if(object == null) {
			return;
		}
		
		boolean is_removed = false;
		ServerBean remove_item = null;
		
		synchronized(listItem) {		
			
			remove_loop: for(ServerBean item: listItem) {
				if(item.getId() >= 0) { // not account bean
					if (object.getId() != item.getId()) {
						continue  remove_loop;
					}
					remove_item = item;
					is_removed = true;
					break remove_loop;
				}
				
				// following is account bean
				if(item.getMacWorkType() == Common.MAC_LAN) {
					if(TextUtils.isEmpty(item.getMacUid())== true){
						continue  remove_loop;
					}						
					
					if(is_same_uid(object, item)) {
						remove_item = item;
						is_removed = true;
						break remove_loop;
					} else {
						continue  remove_loop;
					}
				}
				
				if(item.getMacWorkType() == Common.MAC_WAN) {
					if(TextUtils.isEmpty(object.getMacJid())== true){
						continue  remove_loop;
					}					
	
					if (is_same_jid(object, item)) {
						remove_item = item;
						is_removed = true;
						break remove_loop;
					} else {
						continue  remove_loop;
					}
				}
			} //for remove_loop
		}
		
		if (is_removed && remove_item != null) {
			listItem.remove(remove_item);
			repaintListView();
		}		
	}

	/**
	 * Checks, ignoring case, whether any row name starts with "dvmtest"; rows with an empty name
	 * are skipped.
	 */
	public boolean hasDvmtest() {
		synchronized (listItem) {
			boolean isInList = false;
			Iterator<ServerBean> iterator = listItem.iterator();
			while (iterator.hasNext()) {
				ServerBean mb = iterator.next();

				if (TextUtils.isEmpty(mb.getMacName())) {
					continue;
				}

				isInList = mb.getMacName().toLowerCase().startsWith("dvmtest");
				if (isInList == true) {
					break;
				}
			}
			return isInList;
		}
	}

	/**
	 * Writes the bean's values to the provider row with its id, using the same encryption setting
	 * as the reads.
	 */
	private void updateRecordToDB(ServerBean macBean) {
		Uri uri = ContentUris.withAppendedId(Remote.Servers.CONTENT_URI, macBean.getId());
		getContext().getContentResolver().update(uri, macBean.getCV(Common.isEnableDBCrypt()), null, null);
	}

	/**
	 * Marks every saved row offline and rebuilds the list from dbList, which drops all discovered
	 * rows.
	 */
	public void darkenItem() {
		synchronized (dbList) {
			Iterator<ServerBean> iterator = dbList.iterator();
			while (iterator.hasNext()) {
				ServerBean mb = iterator.next();
				mb.setMacOnline(false);
			}
		}

		listItem.clear();
		listItem.addAll(dbList);
		repaintListView();
	}
	

	/**
	 * Entries with a uid are copied out under the map lock, and on_update, which locks listItem,
	 * runs only after that lock is released.
	 */
	private void refresh_wan_list()
	{		
		List<ServerBean> arr = new ArrayList<ServerBean>();
		
		synchronized(wanServerMap) {
			  	 int size = wanServerMap.size();
			  	 if( size > 0){			  
				  	
					Iterator<Map.Entry<String, ServerBean>> iter = wanServerMap.entrySet().iterator();
				  	while(iter.hasNext()){
				  		Map.Entry<String, ServerBean> entry = iter.next();
					    if(entry.getValue() != null && 
					    		TextUtils.isEmpty(entry.getValue().getMacUid()) == false){					    
					    	arr.add(entry.getValue());
					    }
			  		}
			  	}
		  	 }
		
		for(ServerBean mb : arr){
			on_update(mb);
		}
	}
	

	/**
	 * Each loop iteration fills a new bean from nativeGetServerItem; a false result ends the
	 * thread. A report with no jid but an IP is handled as LAN; any other, including the
	 * "CLEAN_ALL" marker, as WAN, on the thread that owns mHandler.
	 */
	private class GetServerItemThread extends ThreadHelper
	{			
		@Override
		public void run() {
			
			while(!isHalt()) {
				final ServerBean mac = new ServerBean();
				boolean status = JNILib.nativeGetServerItem(mac);				
				
				if(!status){
					
					break;
				}
				
				mHandler.post(new Runnable(){	
					@Override
					public void run() {
						if(TextUtils.isEmpty(mac.getMacJid()) == true
								&& !TextUtils.isEmpty(mac.getMacIP())){
							getServerFromLan(mac);
						} else {
							getServerFromWan(mac);
						}
					}
				});
				
			}			
		}
		
	}
	
	/**
	 * Empties the WAN cache, drops rows whose id is SERVER_FROM_WAN, and marks saved rows of WAN
	 * work type offline.
	 */
	private void clearJingleList()
	{
		wanServerMap.clear();
		
		List<ServerBean> arr = new ArrayList<ServerBean>();
		synchronized(listItem) {
			for(ServerBean check_mac : listItem){
				if(check_mac.getId() != Common.SERVER_FROM_WAN){ // not jingle bean
					arr.add(check_mac);
				}
			}			
		}
		
		for(ServerBean check_mac : arr){
			if( Common.MAC_WAN == check_mac.getMacWorkType() 
					&& check_mac.getId() >= 0){
				check_mac.setMacOnline(false);
			}
		}
		
		listItem.clear();
		listItem.addAll(arr);
		repaintListView();
	}

	/**
	 * After timer.cancel the Timer takes no new tasks, so init_xf_probe_timer cannot be used again
	 * once this has run.
	 */
	public void destroy() {
		
		if(mGetServerItemThread != null){
			mGetServerItemThread.close();
			mGetServerItemThread = null;
		}

		timer.cancel();	
	}
}
