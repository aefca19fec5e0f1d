package com.galsario.remote;

import com.galsario.remote.bean.ServerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The servers found by discovery, kept for the life of the process so a recreated list shows them
 * again. MainActivity clears it when it finishes.
 */
public class ServerListCache {
    private static final ServerListCache sInstance = new ServerListCache();

    private final List<ServerBean> mDiscovered = new ArrayList<ServerBean>();

    public static ServerListCache getInstance() {
        return sInstance;
    }

    /**
     * The live list; use it on the main thread only.
     */
    public List<ServerBean> getDiscovered() {
        return mDiscovered;
    }

    public void clear() {
        mDiscovered.clear();
    }
}
