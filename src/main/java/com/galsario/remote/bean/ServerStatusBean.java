/*
 * Carries four boolean status flags for a server: save into DB, already saved, need delay and need
 * reconnect. Each has a plain getter and setter. It is Serializable, so an instance can travel in
 * a Bundle or Intent extra.
 */
package com.galsario.remote.bean;

import java.io.Serializable;

public class ServerStatusBean  implements Serializable {

    static final long serialVersionUID = 1L;
    private boolean bSaveIntoDB;
    private boolean bAlreadySaved;
    private boolean bNeedDelay;    
    private boolean bNeedReconnect;

    public ServerStatusBean() {
        super();
        bSaveIntoDB = false;
        // A new instance starts with alreadySaved true and the other three flags false.
        bAlreadySaved = true;
        bNeedDelay = false;   
        bNeedReconnect = false;
    }


    public boolean isSaveIntoDB() {
        return bSaveIntoDB;
    }


    public void setSaveIntoDB(boolean bSaveIntoDB) {
        this.bSaveIntoDB = bSaveIntoDB;
    }


    public boolean isAlreadySaved() {
        return bAlreadySaved;
    }


    public void setAlreadySaved(boolean bAlreadySaved) {
        this.bAlreadySaved = bAlreadySaved;
    }


    public boolean isNeedDelay() {
        return bNeedDelay;
    }


    public void setNeedDelay(boolean bNeedDelay) {
        this.bNeedDelay = bNeedDelay;
    }


    public boolean isNeedReconnect() {
        return bNeedReconnect;
    }


    public void setNeedReconnect(boolean bNeedReconnect) {
        this.bNeedReconnect = bNeedReconnect;
    }

}
