/*
 * Shows the stored servers and the discovered ones as one sorted list, and turns a tap into a
 * connect request. Stored rows are loaded once from the provider and then kept in step by the add,
 * update and delete calls. Discovered rows live in ServerListCache, so they outlive the view. A
 * daemon thread pulls found servers from the engine, and the handshake methods query the engine on
 * worker threads. All of these post their results through mHandler, so the worker threads touch
 * only their own copies and every change they cause reaches the lists on the main thread.
 * Discovery starts in the constructor and runs until destroy.
 */
package com.galsario.remote;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.pad.thd.R;
import com.galsario.remote.provider.Remote;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.ServerComparator;
import com.galsario.remote.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The server list: the servers stored in the provider, then the ones the engine found on the LAN
 * or through internet discovery (kept in ServerListCache). Online servers come first, stored ones
 * newest first. A tap asks the listener to connect.
 */
public class ServerListView extends ListView {
    private static final String TAG = "IRISMain";

    /**
     * Receives the row the user tapped; nothing connects until a listener is set.
     */
    public interface ListViewListener {
        void doHandshakeBeforeConnect(ServerBean mb);
    }

    /**
     * Servers from the provider plus those later saved through addToDBList; each keeps its row id,
     * which is how the update, delete and handshake paths find it.
     */
    private final List<ServerBean> mStored = new ArrayList<ServerBean>();
    /**
     * What the adapter shows, rebuilt by refresh from mStored and the cache; it holds the same
     * bean objects, so a flag set on an item here changes the stored or cached bean too and
     * survives the next refresh.
     */
    private final List<ServerBean> mItems = new ArrayList<ServerBean>();
    private final ServerComparator mComparator = new ServerComparator();
    /**
     * Bound to the main looper so worker threads hand their results to the thread that owns the
     * lists.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ServerAdapter mAdapter = new ServerAdapter();
    private ListViewListener mListener;
    private DiscoveryListener mDiscovery;

    public ServerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter is set before loadFromDB so the refresh at the end of loading already
        // notifies it.
        setAdapter(mAdapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // The position indexes mItems, the same list the adapter draws from, so the
                    // tapped row and the bean match.
                    mListener.doHandshakeBeforeConnect(mItems.get(position));
                }
            }
        });
        loadFromDB();
        // Discovery runs from construction on; only destroy stops it.
        mDiscovery = new DiscoveryListener();
        mDiscovery.start();
    }

    public void setListViewListener(ListViewListener listener) {
        mListener = listener;
    }

    private void loadFromDB() {
        Cursor cursor = getContext().getContentResolver().query(Remote.Servers.CONTENT_URI,
                Remote.Servers.PROJECTION, null, null, Remote.Servers.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    mStored.add(new ServerBean(cursor, Common.isEnableDBCrypt()));
                }
            } finally {
                // Closed in finally so a row that fails to parse does not leave the cursor open.
                cursor.close();
            }
        }
        // Runs even when the cursor was null or empty, so servers already in the cache reappear in
        // a recreated view.
        refresh();
    }

    /**
     * Rebuilds the shown rows from the stored and the discovered servers.
     */
    private void refresh() {
        mItems.clear();
        mItems.addAll(mStored);
        mItems.addAll(ServerListCache.getInstance().getDiscovered());
        // Collections.sort is stable, so the second sort sets the main order and the id order from
        // this one survives only among rows the online comparator ranks equal; swapping the two
        // lines would make id the main key.
        Collections.sort(mItems, mComparator.IdComparator);
        Collections.sort(mItems, mComparator.OnlineComparator);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * WAN servers are told apart by their account address, the others by their address.
     */
    private static boolean sameServer(ServerBean a, ServerBean b) {
        // Servers of different work types never match, whatever their addresses.
        if (a.getMacWorkType() != b.getMacWorkType()) {
            return false;
        }
        String ka = a.getMacWorkType() == 2 ? a.getMacJid() : a.getMacAddr();
        String kb = b.getMacWorkType() == 2 ? b.getMacJid() : b.getMacAddr();
        // Case-insensitive, so "Host.lan" and "host.lan" count as one server; a null key on either
        // side never matches.
        return ka != null && ka.equalsIgnoreCase(kb);
    }

    /**
     * Linear search by row id; -1 means no stored row has it, which callers treat as not stored.
     */
    private int indexOfStored(long id) {
        for (int i = 0; i < mStored.size(); i++) {
            if (mStored.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A discovered server shows as a row of its own unless it is stored already; then the stored
     * row is marked online.
     */
    private void addDiscovered(ServerBean found) {
        // Set before matching so a bean that goes into the cache already shows online.
        found.setMacOnline(true);
        for (ServerBean stored : mStored) {
            // Besides the key match, the found address is compared with the stored row's IP, which
            // comes from its address on load and from updateMacIP after a handshake, so a server
            // saved by host name matches when found by its IP; the found bean is then dropped and
            // only the stored row changes.
            if (sameServer(stored, found) || (found.getMacAddr() != null && found.getMacAddr().equals(stored.getMacIP()))) {
                stored.setMacOnline(true);
                refresh();
                return;
            }
        }
        List<ServerBean> discovered = ServerListCache.getInstance().getDiscovered();
        for (int i = 0; i < discovered.size(); i++) {
            if (sameServer(discovered.get(i), found)) {
                // A server found again replaces its old cache entry, so the newest data is kept
                // without a duplicate row.
                discovered.set(i, found);
                refresh();
                return;
            }
        }
        discovered.add(found);
        refresh();
    }

    public void addToDBList(ServerBean bean) {
        List<ServerBean> discovered = ServerListCache.getInstance().getDiscovered();
        // Walks backwards so removing an entry does not shift the ones not yet checked; cached
        // rows matching the saved server by the same two tests as addDiscovered are removed so it
        // does not show twice.
        for (int i = discovered.size() - 1; i >= 0; i--) {
            ServerBean found = discovered.get(i);
            if (sameServer(bean, found) || (found.getMacAddr() != null && found.getMacAddr().equals(bean.getMacIP()))) {
                discovered.remove(i);
            }
        }
        // Matched by row id: an existing row is replaced, a new one appended.
        int index = indexOfStored(bean.getId());
        if (index >= 0) {
            mStored.set(index, bean);
        } else {
            mStored.add(bean);
        }
        refresh();
    }

    public void updateToDBList(ServerBean bean) {
        // A bean whose id is not stored is ignored and nothing is refreshed.
        int index = indexOfStored(bean.getId());
        if (index >= 0) {
            mStored.set(index, bean);
            refresh();
        }
    }

    public void deleteFromDBList(long id) {
        int index = indexOfStored(id);
        if (index >= 0) {
            mStored.remove(index);
            refresh();
        }
    }

    public void updateOnlineST(ServerBean bean) {
        for (ServerBean item : mItems) {
            // With a row id (above -1) the match is by id, otherwise by sameServer; every matching
            // row is changed, not only the first.
            if (bean.getId() > -1 ? item.getId() == bean.getId() : sameServer(item, bean)) {
                item.setMacOnline(bean.getMacOnline());
            }
        }
        refresh();
    }

    public int getItemCount() {
        return mItems.size();
    }

    public boolean hasDvmtest() {
        for (ServerBean item : mItems) {
            // The name is lower-cased first, so the prefix test ignores case; rows without a name
            // are skipped.
            if (item.getMacName() != null && item.getMacName().toLowerCase().startsWith("dvmtest")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Without a network nothing is reachable: every row shows offline.
     */
    public void darkenItem() {
        for (ServerBean item : mItems) {
            item.setMacOnline(false);
        }
        refresh();
    }

    /**
     * Drops the discovered rows before a new discovery.
     */
    public void reconServerList() {
        // The cache is shared, so this drops the discovered rows for every view that reads it.
        ServerListCache.getInstance().clear();
        refresh();
    }

    /**
     * Asks every stored LAN or typed-in server whether it answers, and marks each online or not.
     */
    public void doHandshake() {
        // Works on clones so the worker never changes beans the adapter is drawing; the clones
        // replace the originals only on the main thread.
        final List<ServerBean> servers = new ArrayList<ServerBean>();
        for (ServerBean stored : mStored) {
            // WAN servers are left to startGetJingleInfoThread.
            if (stored.getMacWorkType() != 2) {
                servers.add((ServerBean) stored.clone());
            }
        }
        // No thread is started when there is nothing to ask.
        if (servers.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                for (ServerBean server : servers) {
                    // Name lookup runs on the worker since it may go to the network; an address
                    // that fails leaves the IP empty.
                    server.updateMacIP();
                }
                ServerBean[] answered = JNILib.nativeHandshakeServer(servers.toArray(new ServerBean[0]), servers.size());
                final List<ServerBean> online = new ArrayList<ServerBean>();
                // A null answer counts as no server answering, so every clone ends offline.
                if (answered != null) {
                    Collections.addAll(online, answered);
                }
                mHandler.post(new Runnable() {
                    public void run() {
                        for (ServerBean server : servers) {
                            // Each clone starts offline; one matched by id to an answer is swapped
                            // for that answer bean and marked online.
                            server.setMacOnline(false);
                            for (ServerBean answer : online) {
                                if (answer.getId() == server.getId()) {
                                    server = answer;
                                    server.setMacOnline(true);
                                    break;
                                }
                            }
                            // Looked up by id again because mStored may have changed while the
                            // thread ran; a row deleted meanwhile is skipped rather than restored.
                            int index = indexOfStored(server.getId());
                            if (index >= 0) {
                                mStored.set(index, server);
                            }
                        }
                        refresh();
                    }
                });
            }
        }, "ServerHandshake").start();
    }

    /**
     * With an internet discovery account signed in, asks the engine about the account's servers:
     * stored WAN servers are marked online or not, and the others arrive as discovered rows.
     */
    public void startGetJingleInfoThread() {
        // The query runs only when the session status is 4; any other status returns at once.
        if (XFSession.getInstance(getContext().getApplicationContext()).getStatus() != 4) {
            return;
        }
        final List<ServerBean> servers = new ArrayList<ServerBean>();
        for (ServerBean stored : mStored) {
            // Only WAN servers are passed; unlike doHandshake, an empty list still starts the
            // thread and the native call.
            if (stored.getMacWorkType() == 2) {
                servers.add((ServerBean) stored.clone());
            }
        }
        new Thread(new Runnable() {
            public void run() {
                // The engine gets the clones, so whatever it sets on them reaches mStored when
                // they replace the stored rows below.
                JNILib.nativeHandshakeXfServer(servers.toArray(new ServerBean[0]), servers.size());
                mHandler.post(new Runnable() {
                    public void run() {
                        for (ServerBean server : servers) {
                            // Same id lookup as in doHandshake, so rows deleted meanwhile stay
                            // deleted.
                            int index = indexOfStored(server.getId());
                            if (index >= 0) {
                                mStored.set(index, server);
                            }
                        }
                        refresh();
                    }
                });
            }
        }, "JingleInfo").start();
    }

    public void destroy() {
        // Halts the discovery loop, then tells the engine to stop probing.
        mDiscovery.close(false);
        JNILib.nativeStopProbeServer();
    }

    /**
     * Takes each server the engine finds and adds it on the main thread.
     */
    private class DiscoveryListener extends ThreadHelper {
        DiscoveryListener() {
            setLogTag(TAG);
            // As a daemon the thread does not keep the process alive.
            setDaemon(true);
        }

        @Override
        public void run() {
            while (!isHalt()) {
                // A fresh bean each pass, because the posted Runnable still holds it; reusing one
                // would let the next native fill overwrite a server not yet added.
                final ServerBean found = new ServerBean();
                try {
                    // isHalt is checked again after the native call returns so a server found
                    // after close is not posted.
                    if (JNILib.nativeGetServerItem(found) && !isHalt()) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                addDiscovered(found);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Errors are logged and the loop goes on until halted.
                    Log.e(TAG, "ServerListView::DiscoveryListener " + e.toString());
                }
            }
        }
    }

    private class ServerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Discovered rows report -1, the id of a bean never stored.
            return mItems.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the list offers one instead of inflating a new one.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.list_items, parent, false);
            ServerBean bean = mItems.get(position);
            boolean wan = bean.getMacWorkType() == 2;
            int icon;
            // Four icons: WAN or not, crossed with online or not.
            if (bean.getMacOnline()) {
                icon = wan ? R.drawable.pc_wan : R.drawable.pc_default;
            } else {
                icon = wan ? R.drawable.pc_wan_disable : R.drawable.pc_disable;
            }
            ((ImageView) row.findViewById(R.id.item_image)).setImageResource(icon);
            ((TextView) row.findViewById(R.id.item_title)).setText(bean.getMacName());
            ((TextView) row.findViewById(R.id.item_addr)).setText(bean.getMacAddr());
            // Offline rows are also drawn at half opacity.
            row.setAlpha(bean.getMacOnline() ? 1f : 0.5f);
            return row;
        }
    }
}
