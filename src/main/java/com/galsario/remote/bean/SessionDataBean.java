package com.galsario.remote.bean;

/**
 * Session data for nativeSessionDataSend/Read, which nothing calls.
 */
public class SessionDataBean {
}
