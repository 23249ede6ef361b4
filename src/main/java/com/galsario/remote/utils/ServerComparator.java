/*
 * Supplies three comparators that order ServerBean objects by numeric IP address, by online state
 * and by id. Each one casts both arguments to ServerBean, so any other type throws
 * ClassCastException. The comparators hold no state, so the same instances can be reused across
 * sorts.
 */
package com.galsario.remote.utils;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.net.NetworkHelper;

import java.util.Comparator;

public class ServerComparator {
	
	public ServerComparatorBaseIp IpComparator = new ServerComparatorBaseIp();
	
	public ServerComparatorBaseOnline OnlineComparator = new ServerComparatorBaseOnline();
	
	public ServerComparatorBaseID IdComparator = new ServerComparatorBaseID();
	
	private class ServerComparatorBaseIp implements Comparator<Object>{
		@Override 
		public int compare(Object object1, Object object2){
			ServerBean mb1 = (ServerBean)object1;
			ServerBean mb2 = (ServerBean)object2;
			
			// The order follows the long values that NetworkHelper.inetStrToLong returns, with the
			// smaller value first.
			long lngIP1 = NetworkHelper.inetStrToLong(mb1.getMacIP());
			long lngIP2 = NetworkHelper.inetStrToLong(mb2.getMacIP());
			if ( lngIP1 < lngIP2 ){
		        return -1;
		    }else if ( lngIP1 > lngIP2 ) {
		        return 1;
		    }else{
		        return 0;
		    }
		}
	}

	public class ServerComparatorBaseID implements Comparator<Object>{
		private ServerComparatorBaseID() {
		}

		public int compare(Object object1, Object object2){
			ServerBean mb1 = (ServerBean)object1;
			ServerBean mb2 = (ServerBean)object2;
			
			long id1 = mb1.getId();
			long id2 = mb2.getId();
			// The results are inverted relative to natural order, so a sort puts the largest id
			// first; for example, ids 3 and 7 sort as 7, 3.
			if (id1 < id2) {
				return 1;
			} else if ( id1 > id2 ) {
				return -1;
			} else {
				return 0;
			}
		}
	}
	
	private class ServerComparatorBaseOnline implements Comparator<Object>{
		@Override 
		public int compare(Object object1, Object object2){
			int iRet = 0;
			ServerBean mb1 = (ServerBean)object1;
			ServerBean mb2 = (ServerBean)object2;
			boolean bOnline1 = mb1.getMacOnline();
			boolean bOnline2 = mb2.getMacOnline();
			// Online servers sort before offline ones, and two servers in the same state compare
			// equal, so a stable sort keeps their earlier order.
			if ( bOnline1 == true && bOnline2 == false ){
				iRet = -1;
			}else if ( bOnline1 == false && bOnline2 == true ){
				iRet = 1;
			}else{
				iRet = 0;
			}
		    return iRet;
		}
	}
}
