/*
 * Binds ServerBean items to recycled list rows and caches each row's child views in a ViewHolder
 * stored as the row's tag. A row's icon, status text and address depend on whether the server is
 * online, its work type and its save type. A divider line marks the first row whose id is negative
 * right after a row with a non-negative id. lastUid and dividerPosition carry that search across
 * getView calls, and both notify methods reset them. The context must be an Activity, and row taps
 * call MainActivity.editServer.
 */
package com.galsario.remote;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.pad.R;
import com.galsario.remote.utils.Common;

import java.util.List;

public class ServerListAdapter extends ArrayAdapter<ServerBean> {
	
	private static final String TAG = "IRISView";
    private static final boolean DEBUG = false;
    
	/**
	 * Child views of one row, looked up once when the row is inflated and reused each time the row
	 * is recycled.
	 */
	static class ViewHolder {		
	    TextView name;
	    TextView text;	    
		TextView addr;
	    ImageView image;
	    RelativeLayout btnLayout;
	    ImageView btn;
	    ImageView line;
	    ImageView smallLine;
	}
	
    private LayoutInflater mInflater;
    /**
     * Id of the item bound by the previous getView call; -2 means none yet, which also keeps the
     * first row from getting the divider.
     */
    private long lastUid = -2;
    /**
     * Position of the divider row; 0 means not found yet.
     */
    private int dividerPosition = 0;
    private android.widget.Filter filter;
    
    public ServerListAdapter(Context context, int textViewResourceId,
            List<ServerBean> objects) {
        super(context, textViewResourceId, objects);        
        // This cast needs the adapter's context to be an Activity, or construction throws
        // ClassCastException.
        mInflater = ((Activity)getContext()).getLayoutInflater();
        lastUid = -2;
        dividerPosition = 0;
        filter = new ServerFilter();
    }
    
    
    /**
     * Both resets let the next pass over the rows find the divider again in the new data.
     */
    public void notifyDataSetChanged() {
		lastUid = -2;
        dividerPosition = 0;
    	super.notifyDataSetChanged();
    }

    public void notifyDataSetInvalidated() {
		lastUid = -2;
        dividerPosition = 0;
        super.notifyDataSetInvalidated();
    }
    
    public void addAll(ServerBean... serverList) {
        super.addAll(serverList);        
    }
    
    private class ServerFilter extends android.widget.Filter {

    	protected FilterResults performFiltering(CharSequence constraint) {
    		return null; 
    	}

    	protected void publishResults(CharSequence constraint, android.widget.Filter.FilterResults mResults) {
    	}
    }

    @Override
    public Filter getFilter() {
    	if (filter == null) {
    		filter = new ServerFilter();
    	}
    	
    	return filter;
    }

    
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ServerBean mb;
		try {
			mb = getItem(position);
		} catch (Exception e) {
			Log.e(TAG, "ServerListAdapter getItem:" + e.toString());
			return null;
		}
		
		if (mb == null) {
			return null;
		}
		
		// Views are inflated and looked up only for a new row; a recycled row gets its holder back
		// from the tag.
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_items, null);
			
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.item_image);
			holder.name = (TextView) convertView.findViewById(R.id.item_title);
			holder.text = (TextView) convertView.findViewById(R.id.item_text);
			holder.addr = (TextView) convertView.findViewById(R.id.item_addr);
			holder.btnLayout = (RelativeLayout) convertView.findViewById(R.id.item_btn_layout);
			holder.btn = (ImageView) convertView.findViewById(R.id.item_btn);
			holder.line = (ImageView) convertView.findViewById(R.id.item_line);
			holder.smallLine = (ImageView) convertView.findViewById(R.id.item_small_line);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();		
		}
		
		String name = mb.getMacName();
		String addr = mb.getMacAddr();
		
		/* check divider position */
		if (dividerPosition == 0) {
			/* find divier position */
			if (lastUid >= 0 && mb.getId() < 0) {
				holder.line.setImageResource(R.drawable.line);
				holder.line.setVisibility(View.VISIBLE);
				// The short line is hidden on the first row and shown on every other row.
				holder.smallLine.setVisibility(((position == 0) ? View.GONE : View.VISIBLE));
				dividerPosition = position;
			} else {
				holder.smallLine.setVisibility(((position == 0) ? View.GONE : View.VISIBLE));
				holder.line.setVisibility(View.GONE);
			}
		} else {
			if (dividerPosition == position) {
				holder.line.setImageResource(R.drawable.line);
				holder.line.setVisibility(View.VISIBLE);
				holder.smallLine.setVisibility(View.GONE);			
			} else {
				holder.smallLine.setVisibility(((position == 0) ? View.GONE : View.VISIBLE));
				holder.line.setVisibility(View.GONE);			
			}
		}									
		
	    String text;
	
		holder.name.setText(name);
		holder.addr.setText(addr);
		
		/* check if server is online */
		if (mb.getMacOnline()) {
			/* check work type */
			if (mb.getMacWorkType() == Common.MAC_MANUAL) {
				holder.image.setImageResource(R.drawable.pc_default);
				
				/* set text by save type */
				switch (mb.getMacSaveType()) {
					case Common.MAC_MANUAL:
						text = null;
						
						/* show addr */
						holder.text.setVisibility(View.GONE);
						
						holder.addr.setVisibility(View.VISIBLE);
						break;
						
					// Entries saved from LAN or WAN discovery show their current IP in place of
					// the stored address.
					case Common.MAC_LAN:
						text = getContext().getString(R.string.discover);
						
						/* set ip */
						holder.addr.setText(mb.getMacIP());

				        /* show status */
				        holder.text.setText(text);				        
						holder.text.setVisibility(View.VISIBLE);
						
						/* show addr */
						holder.addr.setVisibility(View.VISIBLE);
						break;
						
					case Common.MAC_WAN:
						text = getContext().getString(R.string.discover);
						
						/* set ip */
						holder.addr.setText(mb.getMacIP());
						
				        /* show status */
				        holder.text.setText(text);
						holder.text.setVisibility(View.VISIBLE);
						
						/* show addr */
						holder.addr.setVisibility(View.VISIBLE);
						break;
				}
			} else if (mb.getMacWorkType() == Common.MAC_LAN) {
				/* set image */
				holder.image.setImageResource(R.drawable.pc_default);
				
				/* set text */
				switch (mb.getMacSaveType()) {
					// Manually saved servers keep their stored address; other save types show the
					// discovered IP.
					case Common.MAC_MANUAL:
						/* nothing */
						break;
						
					default:
						/* set ip */
						holder.addr.setText(mb.getMacIP());
						break;
				}
				
		        /* show status */
		        holder.text.setText(R.string.discover);			        
				holder.text.setVisibility(View.VISIBLE);
				
				/* show addr */
				holder.addr.setVisibility(View.VISIBLE);
				
			} else if (mb.getMacWorkType() == Common.MAC_WAN) {
				holder.image.setImageResource(R.drawable.pc_wan);

				/* show status */
				boolean dvm_tester = mb.getMacName().toLowerCase().startsWith("dvmtest");
				if (dvm_tester) {
					if (TextUtils.isEmpty(mb.getMacUpnpIp())) {
				        holder.text.setText(mb.getMacJid());
					} else {
				        holder.text.setText(mb.getMacJid() + " " + "UPnP:" + mb.getMacUpnpIp());
					}
				} else {
				    holder.text.setText(R.string.discover_jingle);
				}
				holder.text.setVisibility(View.VISIBLE);
				
				/* hide addr */
				holder.addr.setVisibility(View.INVISIBLE);
			}
		} else {
			/* show status */
			holder.text.setText(R.string.could_not_reach);
			holder.text.setVisibility(View.VISIBLE);			
				
			// Offline WAN entries get the WAN icon and hide the address; every other save type
			// keeps it visible.
			switch (mb.getMacSaveType()) {
				case Common.MAC_WAN:
					holder.image.setImageResource(R.drawable.pc_wan_disable);
					holder.addr.setVisibility(View.INVISIBLE);
					break;
					
				default:
					holder.image.setImageResource(R.drawable.pc_disable);
					holder.addr.setVisibility(View.VISIBLE);
					break;
			}
		}
	    
		// Listeners are set on every bind, so a recycled row edits the bean it now shows, not the
		// one it showed before.
		holder.btnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getContext()).editServer(mb);
			}
		});

		holder.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getContext()).editServer(mb);
			}
		});
	    
	    // Kept for the divider check on the next getView call.
	    lastUid = mb.getId();

	    return convertView;
	}

}
