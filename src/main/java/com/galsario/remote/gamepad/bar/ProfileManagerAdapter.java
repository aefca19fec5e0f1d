/*
 * Supplies a list view with gamepad profile items, merging built-in and external items from a
 * ProfileManager and ordering them by a list of file names saved in shared preferences. The
 * constructor builds the ordered list once. moveView and addItem rewrite the saved order after
 * each change, while removeItem only drops the entry from memory. getProfile asks the manager to
 * load an item before returning its data.
 */
package com.galsario.remote.gamepad.bar;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsario.remote.gamepad.bar.ProfileManager.Item;
import com.galsario.remote.gamepad.profile.dao.ProfileInfo;
import com.galsario.remote.pad.thd.R;
import com.galsario.remote.utils.Common;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class ProfileManagerAdapter extends BaseAdapter
	implements EditableAdapter
{
	private final Context mContext;
	private final LayoutInflater mInflater;
	private final ArrayList<Item> mData = new ArrayList<Item>();
	private final ProfileManager mManager;

	public static final String PREFS_PROFILE_LIST = "GAMEPAD_PROFILE_LIST";

	public ProfileManagerAdapter(Context ctx, ProfileManager manager) {
		mContext = ctx;
		mInflater = (LayoutInflater) ctx.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mManager  = manager;
		sortProfile();
	}

	/**
	 * Linear search on file name that returns -1 when no item matches; every item's mFileName must
	 * be non-null, since equals is called on it.
	 */
	public int indexOfItem(String path) {
		int len = mData.size();
		for(int i=0; i<len; ++i) {
			if(mData.get(i).mFileName.equals(path))
				return i;
		}
		return -1;
	}

	/**
	 * Set the order of items is as expected.
	 */
	private void sortProfile() {
		// Saved names with no matching item are skipped. For example, built-ins A and B, external
		// C and saved order [C, X, A] give C, A, B.
		String[] profileList = loadProfileList();
		ArrayList<Item> newData = new ArrayList<Item>();

		mManager.getBuiltins(newData);
		mManager.getExternal(newData);

		// Saved order first, then the remaining items in their original order
		HashMap<String, Item> map = new HashMap<String, Item>();
		int len = newData.size();
		for(int i=0; i<len; ++i) {
			Item item = newData.get(i);
			// mIndex records each item's slot in newData so that a placed item can be nulled out
			// there, leaving only unplaced items for the final pass.
			item.mIndex = i;
			// If two items share a file name, the later one wins the map slot, and the earlier one
			// stays in newData and is appended at the end.
			map.put(item.mFileName, item);
		}
		for(String path : profileList) {
			Item item = map.get(path);
			if(item == null) continue;
			mData.add(item);
			newData.set(item.mIndex, null);
		}
		for(Item item : newData) {
			if(item == null) continue;
			mData.add(item);
		}
	}

	private String[] loadProfileList() {
		final SharedPreferences prefs =
				Common.getDefaultPrefs(mContext);
		final String json =
				prefs.getString(PREFS_PROFILE_LIST, null);
		String[] ret;

		// A missing key and malformed JSON both give an empty list, so sortProfile falls back to
		// the manager's own order.
		if(json == null) {
			ret = new String[0];
		} else {
			try {
				final JSONArray list = new JSONArray(json);
				ret = new String[list.length()];
				for( int idx=0;idx<ret.length;++idx) {
					ret[idx] = list.getString(idx);
				}
			} catch (JSONException ex) {
				ret = new String[0];
			}
		}
		return ret;
	}

	private void saveProfileList() {
		final JSONArray list = new JSONArray();
		for(Item item : mData) {
			list.put(item.mFileName);
		}

		final SharedPreferences prefs =
				Common.getDefaultPrefs(mContext);
		// commit writes synchronously, storing the current order of mData as a JSON array of file
		// names.
		prefs.edit().putString(
				PREFS_PROFILE_LIST,
				list.toString()).commit();
	}

	/**
	 * Stable ids depend on each item's mId moving with the item when the list is reordered.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mData.get(position).mId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Item item = mData.get(position);
		final View view;
		if(convertView == null) {
			view = mInflater.inflate(R.layout.gamepad_profile_item, parent, false);
		} else {
			view = convertView;
		}
		final TextView text = (TextView)view.findViewById(R.id.profile_display_name);
		text.setText(item.getData().getTitle());
		final View marker = view.findViewById(R.id.external_profile_marker);
		// The marker shows only for items that are not built-in.
		marker.setVisibility(item.isBuiltin ? View.GONE : View.VISIBLE);
		return view;
	}

	@Override
	public void moveView(View root, int from, int to) {
		// The insert index applies to the already shortened list: moving from 0 to 2 in [A, B, C]
		// removes A to give [B, C], then inserts it to give [B, C, A].
		mData.add(to, mData.remove(from));
		saveProfileList();
		notifyDataSetChanged();
	}

	@Override
	public void removeView(View root, int pos) {
		// Not remove view immediately. following removeItem() will
		// remove the view later.
	}

	@Override
	public void addItem(Object obj, int pos) {
		// obj must be an Item, otherwise the cast throws ClassCastException.
		mData.add(pos, (Item)obj);
		saveProfileList();
		notifyDataSetChanged();
	}
	/**
	 * The saved order is not rewritten here, so the removed file name stays in preferences until
	 * the next save, and a later load skips it if no item has that name.
	 */
	public void removeItem(Item item) {
		mData.remove(item);
		notifyDataSetChanged();
	}

	public Item getKey(int pos) {
		return mData.get(pos);
	}

	public ProfileInfo getProfile(Item item) {
		mManager.load(item);
		return item.getData();
	}

	public ProfileManager getManager() {
		return mManager;
	}
}
