package com.galsario.remote.utils;

import android.util.Log;

/**
 * A worker thread that loops until it is halted. close() halts it, runs onClose(), wakes it from
 * a wait and, when asked, waits for it to end.
 */
public class ThreadHelper extends Thread {
    private volatile boolean mHalt = false;
    private String mLogTag = "ThreadHelper";

    protected void setLogTag(String tag) {
        mLogTag = tag;
    }

    public boolean isHalt() {
        return mHalt;
    }

    /**
     * Called once close() has set the halt flag, on the closing thread.
     */
    protected void onClose() {
    }

    public void close() {
        close(true);
    }

    public void close(boolean wait) {
        mHalt = true;
        onClose();
        interrupt();
        if (wait && Thread.currentThread() != this) {
            try {
                join();
            } catch (InterruptedException e) {
                Log.e(mLogTag, "ThreadHelper::close " + e.toString());
            }
        }
    }
}
