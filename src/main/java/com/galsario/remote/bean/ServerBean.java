package com.galsario.remote.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.galsario.remote.provider.Remote;
import com.galsario.remote.security.Coder;
import com.galsario.remote.utils.Common;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * One server entry: a row of Remote.Servers, or a server the engine found. The engine reads and
 * fills the fields by name.
 * Save type: -1 not stored (found by discovery), 0 typed in, 1 LAN, 2 WAN.
 * Work type: 1 LAN, 2 WAN (internet discovery).
 */
public class ServerBean implements Serializable, Cloneable {
    static final long serialVersionUID = 1L;
    private static final String TAG = "IRISMain";
    /** Seed of the password column when the database is encrypted. */
    private static final String DB_SEED = "Remote.Servers";

    private long m_id = -1;
    private String m_name = "";
    /** The address as typed: an IP or a host name. */
    private String m_addr = "";
    /** The resolved IP of m_addr. */
    private String m_ip = "";
    private String m_pwd = "";
    private int m_port = 6783;
    /** "1280_720", "1280_800", "1366_768", "1920_1080", "server_native" or "client_native". */
    private String m_resolution = "server_native";
    private int m_width;
    private int m_height;
    private int m_save_type = -1;
    private int m_work_type;
    private String m_uid = "";
    private String m_jid = "";
    private boolean m_online;
    private byte[] m_hwaddr;
    private int m_net_dev_type;

    public ServerBean() {
    }

    /**
     * Reads the current row of a cursor over Remote.Servers.PROJECTION.
     */
    public ServerBean(Cursor cursor, boolean crypt) {
        m_id = cursor.getLong(cursor.getColumnIndexOrThrow(Remote.Servers._ID));
        m_name = cursor.getString(cursor.getColumnIndexOrThrow(Remote.Servers.KEY_NAME));
        m_addr = cursor.getString(cursor.getColumnIndexOrThrow(Remote.Servers.KEY_ADDR));
        m_ip = m_addr;
        m_pwd = cursor.getString(cursor.getColumnIndexOrThrow(Remote.Servers.KEY_PWD));
        if (crypt && m_pwd != null && m_pwd.length() > 0) {
            try {
                m_pwd = Coder.AESEncryptor.decrypt(DB_SEED, m_pwd);
            } catch (Exception e) {
                Log.e(TAG, "ServerBean decrypt:" + e.toString());
                m_pwd = "";
            }
        }
        m_port = cursor.getInt(cursor.getColumnIndexOrThrow(Remote.Servers.KEY_PORT));
        m_resolution = cursor.getString(cursor.getColumnIndexOrThrow(Remote.Servers.KEY_RESOLUTION));
        m_save_type = cursor.getInt(cursor.getColumnIndexOrThrow(Remote.Servers.KEY_SAVE_TYPE));
        m_work_type = cursor.getInt(cursor.getColumnIndexOrThrow(Remote.Servers.KEY_WORK_TYPE));
        m_uid = cursor.getString(cursor.getColumnIndexOrThrow(Remote.Servers.KEY_UID));
        m_jid = cursor.getString(cursor.getColumnIndexOrThrow(Remote.Servers.KEY_JID));
        m_online = cursor.getInt(cursor.getColumnIndexOrThrow(Remote.Servers.KEY_ON_LINE)) != 0;
        m_hwaddr = cursor.getBlob(cursor.getColumnIndexOrThrow(Remote.Servers.KEY_HWADDR));
        m_net_dev_type = cursor.getInt(cursor.getColumnIndexOrThrow(Remote.Servers.KEY_NETDEVTYPE));
    }

    /**
     * The row values of this entry; the id is the row's and is left out.
     */
    public ContentValues getCV(boolean crypt) {
        ContentValues cv = new ContentValues();
        String pwd = m_pwd;
        if (crypt && pwd != null && pwd.length() > 0) {
            try {
                pwd = Coder.AESEncryptor.encrypt(DB_SEED, pwd);
            } catch (Exception e) {
                Log.e(TAG, "ServerBean encrypt:" + e.toString());
            }
        }
        cv.put(Remote.Servers.KEY_NAME, m_name);
        cv.put(Remote.Servers.KEY_ADDR, m_addr);
        cv.put(Remote.Servers.KEY_PWD, pwd);
        cv.put(Remote.Servers.KEY_PORT, m_port);
        cv.put(Remote.Servers.KEY_RESOLUTION, m_resolution);
        cv.put(Remote.Servers.KEY_SAVE_TYPE, m_save_type);
        cv.put(Remote.Servers.KEY_WORK_TYPE, m_work_type);
        cv.put(Remote.Servers.KEY_UID, m_uid);
        cv.put(Remote.Servers.KEY_JID, m_jid);
        cv.put(Remote.Servers.KEY_ON_LINE, m_online ? 1 : 0);
        cv.put(Remote.Servers.KEY_HWADDR, m_hwaddr);
        cv.put(Remote.Servers.KEY_NETDEVTYPE, m_net_dev_type);
        return cv;
    }

    @Override
    public Object clone() {
        try {
            ServerBean bean = (ServerBean) super.clone();
            if (m_hwaddr != null) {
                bean.m_hwaddr = m_hwaddr.clone();
            }
            return bean;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Resolves the address into the IP that the handshake uses; an address that does not resolve
     * leaves the IP empty.
     */
    public void updateMacIP() {
        try {
            m_ip = InetAddress.getByName(m_addr).getHostAddress();
        } catch (Exception e) {
            Log.e(TAG, "ServerBean::updateMacIP " + e.toString());
            m_ip = "";
        }
    }

    /**
     * The size asked of the server: the one the resolution names, the device screen for
     * "client_native", 0 x 0 (the server's own) otherwise.
     */
    public void calculateWidthAndHeight() {
        m_width = 0;
        m_height = 0;
        if ("client_native".equals(m_resolution)) {
            m_width = Math.max(Common.getDisplayMetrics().widthPixels, Common.getDisplayMetrics().heightPixels);
            m_height = Math.min(Common.getDisplayMetrics().widthPixels, Common.getDisplayMetrics().heightPixels);
        } else if (m_resolution != null && m_resolution.matches("\\d+_\\d+")) {
            String[] size = m_resolution.split("_");
            m_width = Integer.parseInt(size[0]);
            m_height = Integer.parseInt(size[1]);
        }
    }

    public long getId() {
        return m_id;
    }

    public void setId(long id) {
        m_id = id;
    }

    public String getMacName() {
        return m_name;
    }

    public void setMacName(String name) {
        m_name = name;
    }

    public String getMacAddr() {
        return m_addr;
    }

    public void setMacAddr(String addr) {
        m_addr = addr;
    }

    public String getMacIP() {
        return m_ip;
    }

    public void setMacIP(String ip) {
        m_ip = ip;
    }

    public String getMacPwd() {
        return m_pwd;
    }

    public void setMacPwd(String pwd) {
        m_pwd = pwd;
    }

    public int getMacPort() {
        return m_port;
    }

    public String getMacPortString() {
        return String.valueOf(m_port);
    }

    /**
     * A port that is not a number keeps the default 6783.
     */
    public void setMacPortString(String port) {
        try {
            m_port = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            m_port = 6783;
        }
    }

    public String getMacResolution() {
        return m_resolution;
    }

    public void setMacResolution(String resolution) {
        m_resolution = resolution;
    }

    public int getMacSaveType() {
        return m_save_type;
    }

    public void setMacSaveType(int saveType) {
        m_save_type = saveType;
    }

    public int getMacWorkType() {
        return m_work_type;
    }

    public boolean getMacOnline() {
        return m_online;
    }

    public void setMacOnline(boolean online) {
        m_online = online;
    }

    public byte[] getMacHWAddr() {
        return m_hwaddr;
    }

    public int getMacNetDevType() {
        return m_net_dev_type;
    }

    /** The account address of a WAN server; WAN servers have the address "0.0.0.0". */
    public String getMacJid() {
        return m_jid;
    }

    public String getMacUid() {
        return m_uid;
    }
}
