package com.galsario.remote.bean;

/**
 * One status change of the internet discovery account, filled by the engine by field name:
 * 1 start, 2 logging in, 3 logged in, 4 error (with its code), 7 logged out.
 */
public class XFStatusBean {
    private int m_status;
    private int m_error_code;

    public int getStatus() {
        return m_status;
    }

    public int getErrorCode() {
        return m_error_code;
    }
}
