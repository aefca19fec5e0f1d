/*
 * Supplies three comparators for sorting ServerBean objects: ascending by IP address, online
 * servers first, and descending by id. Each is an inner instance reached through a public field of
 * a ServerComparator object. Each one casts both arguments to ServerBean, so any other element
 * type fails with ClassCastException.
 */
package com.galsario.remote.utils;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.net.NetworkHelper;

import java.util.Comparator;

public class ServerComparator {
	
	public ServerComparatorBaseIp IpComparator = new ServerComparatorBaseIp();
	public ServerComparatorBaseOnline OnlineComparator = new ServerComparatorBaseOnline();
	public ServerComparatorBaseID IdComparator = new ServerComparatorBaseID();
			
	private class ServerComparatorBaseIp implements Comparator<Object> {
		public int compare(Object object1, Object object2) {
			int result = 0;
			ServerBean mb1 = (ServerBean) object1;
			ServerBean mb2 = (ServerBean) object2;

			// IPs are compared as the numbers that NetworkHelper.ipToInt returns, not as strings.
			long ip1 = NetworkHelper.ipToInt(mb1.getMacIP());
			long ip2 = NetworkHelper.ipToInt(mb2.getMacIP());
			
			if (ip1 < ip2) {
				result = -1;
			} else if (ip1 > ip2) {
				result = 1;
			} else {
				result = 0;
			}

			return result;
		}
	}

	private class ServerComparatorBaseOnline implements Comparator<Object> {

		public int compare(Object object1, Object object2) {
			int result = 0;
			ServerBean mb1 = (ServerBean) object1;
			ServerBean mb2 = (ServerBean) object2;

			boolean online1 = mb1.getMacOnline();
			boolean online2 = mb2.getMacOnline();

			// Two servers with the same online state compare equal, so a stable sort keeps their
			// earlier order.
			if ((true == online1) && (false == online2)) {
				result = -1;
			} else if ((false == online1) && (true == online2)) {
				result = 1;
			} else {
				result = 0;
			}

			return result;
		}
	}

	public class ServerComparatorBaseID implements Comparator<Object> {
		/**
		 * With this constructor private, outside code can get this comparator only through
		 * IdComparator.
		 */
		private ServerComparatorBaseID() {}

		public int compare(Object object1, Object object2) {
			int result = 0;
			ServerBean mb1 = (ServerBean) object1;
			ServerBean mb2 = (ServerBean) object2;

			long id1 = mb1.getId();
			long id2 = mb2.getId();

			// The signs are reversed, so larger ids sort first.
			if (id1 < id2) {
				result = 1;
			} else if (id1 > id2) {
				result = -1;
			} else {
				result = 0;
			}

			return result;
		}
	}	
	
}
