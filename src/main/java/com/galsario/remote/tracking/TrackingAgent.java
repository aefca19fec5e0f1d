package com.galsario.remote.tracking;

import android.content.Context;
import android.util.Log;

import com.galsario.remote.utils.Common;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects connection records. postConnection() closes the current record and queues it;
 * commit() appends the queue to the app's file "tracking" (one record a line, after the agent id).
 * Sending the file is not part of this build. Nothing is queued while tracking is off (pref
 * USRTRACK).
 */
public class TrackingAgent {
    private static final String TAG = "Tracking";
    private static final String FILE = "tracking";

    private static String sAgentId = "";
    private static boolean sEnabled = true;
    private static TrackingEntryConnection sConnection = new TrackingEntryConnection();
    private static final List<TrackingEntryConnection> sPending = new ArrayList<TrackingEntryConnection>();

    public static synchronized void initAgent(Context context, String agentId) {
        sAgentId = agentId;
        sEnabled = Common.getDefaultPrefs(context).getBoolean("USRTRACK", true);
    }

    public static synchronized void setTrackingEnabled(boolean enabled) {
        sEnabled = enabled;
        if (!enabled) {
            sPending.clear();
        }
    }

    public static synchronized TrackingEntryConnection getConnection() {
        return sConnection;
    }

    public static synchronized void postConnection() {
        if (sEnabled) {
            sPending.add(sConnection);
        }
        sConnection = new TrackingEntryConnection();
    }

    public static synchronized void commit(Context context) {
        if (sPending.isEmpty()) {
            return;
        }
        try {
            FileOutputStream out = context.openFileOutput(FILE, Context.MODE_APPEND);
            try {
                for (TrackingEntryConnection entry : sPending) {
                    out.write((sAgentId + " " + entry + "\n").getBytes("UTF-8"));
                }
            } finally {
                out.close();
            }
            sPending.clear();
        } catch (Exception e) {
            Log.e(TAG, "TrackingAgent::commit " + e.toString());
        }
    }
}
