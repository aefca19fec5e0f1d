package com.galsario.remote.bean;

/**
 * A session command for nativeSessionCmdSend/Read, which nothing calls.
 */
public class SessionCmdBean {
}
