package com.galsario.remote.bean;

import java.io.Serializable;

/**
 * What the server reported when the session was set up. The engine fills the fields by name on a
 * successful connect; mAuthResult holds the connect result.
 */
public class ServerInfoBean implements Serializable {
    static final long serialVersionUID = 1L;

    public int mAuthResult;

    /** 3 is a Mac server. */
    private int m_type;
    /** The streamer version, high byte first: 0x01070003 is 1.7.0.3. */
    private int m_version;
    /** The remote desktop size in pixels. */
    private int m_width;
    private int m_height;

    public int getType() {
        return m_type;
    }

    public int getVersion() {
        return m_version;
    }

    public int getWidth() {
        return m_width;
    }

    public int getHeight() {
        return m_height;
    }
}
