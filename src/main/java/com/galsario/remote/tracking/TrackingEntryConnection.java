/*
 * Holds one connection record as named text values and prints it as a single line of name=value
 * pairs joined by '&'. Every setter writes one fixed name through set(). Setting a name again
 * replaces its value but keeps the place it first took, because a LinkedHashMap keeps insertion
 * order when a key is replaced. toString is the form TrackingAgent appends to its file.
 */
package com.galsario.remote.tracking;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One connection record: how a connect went and what the session measured. Every value is text.
 */
public class TrackingEntryConnection {
    /**
     * Insertion order decides output order; a name whose setter was never called is simply absent
     * from the line.
     */
    private final Map<String, String> mValues = new LinkedHashMap<String, String>();

    /**
     * A null value is stored and later printed as the text "null".
     */
    private void set(String name, String value) {
        mValues.put(name, value);
    }

    public void setEventName(String value) {
        set("EventName", value);
    }

    public void setConnType(String value) {
        set("ConnType", value);
    }

    public void setStatus(String value) {
        set("Status", value);
    }

    public void setResultCode(String value) {
        set("ResultCode", value);
    }

    public void setTimestamp(String value) {
        set("Timestamp", value);
    }

    public void setNumberHosts(String value) {
        set("NumberHosts", value);
    }

    public void setServerNICType(String value) {
        set("ServerNICType", value);
    }

    public void setServerUUID(String value) {
        set("ServerUUID", value);
    }

    public void setSessSetupNet(String value) {
        set("SessSetupNet", value);
    }

    public void setSessSetupTotal(String value) {
        set("SessSetupTotal", value);
    }

    public void setSessDuration(String value) {
        set("SessDuration", value);
    }

    public void setClientConnType(String value) {
        set("ClientConnType", value);
    }

    public void setClientVideoInfo(String value) {
        set("ClientVideoInfo", value);
    }

    public void setClientAudioInfo(String value) {
        set("ClientAudioInfo", value);
    }

    public void setClientControlInfo(String value) {
        set("ClientControlInfo", value);
    }

    public void setClientCommandInfo(String value) {
        set("ClientCommandInfo", value);
    }

    public void setAvgFrameRate(String value) {
        set("AvgFrameRate", value);
    }

    public void setMinFrameRate(String value) {
        set("MinFrameRate", value);
    }

    public void setMaxFrameRate(String value) {
        set("MaxFrameRate", value);
    }

    public void setAvgRoundtripTime(String value) {
        set("AvgRoundtripTime", value);
    }

    public void setMinRoundtripTime(String value) {
        set("MinRoundtripTime", value);
    }

    public void setMaxRoundtripTime(String value) {
        set("MaxRoundtripTime", value);
    }

    public void setAvgPingTime(String value) {
        set("AvgPingTime", value);
    }

    public void setMinPingTime(String value) {
        set("MinPingTime", value);
    }

    public void setMaxPingTime(String value) {
        set("MaxPingTime", value);
    }

    public void setAvgDataRate(String value) {
        set("AvgDataRate", value);
    }

    public void setMinDataRate(String value) {
        set("MinDataRate", value);
    }

    public void setMaxDataRate(String value) {
        set("MaxDataRate", value);
    }

    /**
     * name=value pairs separated by '&', in the order they were set.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : mValues.entrySet()) {
            // The separator goes before every pair but the first, so there is no leading or
            // trailing '&'.
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Values are written as they are, without escaping; setStatus("ok") then
            // setResultCode("0") gives "Status=ok&ResultCode=0".
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
