/*
 * Holds one connection tracking record as a flat set of text values and turns it into a single
 * string with the fields in a fixed order. Callers fill the fields through the setters, in any
 * order and as often as they like, because each setter only replaces the stored value. toString
 * then passes every field, in declaration order, to a new TrackingEntryHelper and returns that
 * helper's string. No value is parsed, checked or converted, so counts, durations and rates stay
 * exactly as the caller wrote them. A field that was never set stays null and is still passed to
 * the helper in its place.
 */
package com.galsario.remote.tracking;

/**
 * Adds connection-specific values to TrackingEntry; this class's own code reads only the fields
 * declared here, not any member of the parent.
 */
public class TrackingEntryConnection extends TrackingEntry {
    /**
     * All 34 fields are Strings, including counts, durations, rates and times, so any units or
     * number formatting are decided by whoever calls the setters.
     */
    private String eventName;
    private String timestamp;
    private String connType;
    private String serverNICType;
    private String serverUUID;
    /**
     * Kept as text rather than a number, so "3" and "03" are stored and written out as two
     * different values.
     */
    private String numberHosts;
    private String status;
    private String resultCode;
    /**
     * These three session values carry no unit in the code; a caller must supply them already
     * formatted the way readers of the output expect.
     */
    private String sessDuration;
    private String sessSetupNet;
    private String sessSetupTotal;
    private String clientConnType;
    private String serverConnType;
    private String clientVideoInfo;
    private String clientAudioInfo;
    private String clientControlInfo;
    private String clientCommandInfo;
    private String serverVideoInfo;
    private String serverAudioInfo;
    private String serverControlInfo;
    private String serverCommandInfo;
    /**
     * The next twelve fields are min, avg and max triples for frame rate, roundtrip time, ping
     * time and data rate. Nothing enforces min <= avg <= max, so "30", "25", "28" would be stored
     * and output unchanged.
     */
    private String minFrameRate;
    private String avgFrameRate;
    private String maxFrameRate;
    private String minRoundtripTime;
    private String avgRoundtripTime;
    private String maxRoundtripTime;
    private String minPingTime;
    private String avgPingTime;
    private String maxPingTime;
    private String minDataRate;
    private String avgDataRate;
    private String maxDataRate;
    /**
     * Because it is appended last in toString, message always ends the output.
     */
    private String message;

    /**
     * A new helper is built on every call, so two calls share no state and each result reflects
     * the field values at that moment.
     */
    @Override
    public String toString() {
        // There is exactly one append per field, in declaration order. Reordering, adding or
        // dropping an append shifts the position of every later value in the output, and a field
        // left out simply disappears from it.
        return new TrackingEntryHelper()
                .append(eventName)
                .append(timestamp)
                .append(connType)
                .append(serverNICType)
                .append(serverUUID)
                .append(numberHosts)
                .append(status)
                .append(resultCode)
                .append(sessDuration)
                .append(sessSetupNet)
                .append(sessSetupTotal)
                .append(clientConnType)
                .append(serverConnType)
                .append(clientVideoInfo)
                .append(clientAudioInfo)
                .append(clientControlInfo)
                .append(clientCommandInfo)
                .append(serverVideoInfo)
                .append(serverAudioInfo)
                .append(serverControlInfo)
                .append(serverCommandInfo)
                .append(minFrameRate)
                .append(avgFrameRate)
                .append(maxFrameRate)
                .append(minRoundtripTime)
                .append(avgRoundtripTime)
                .append(maxRoundtripTime)
                .append(minPingTime)
                .append(avgPingTime)
                .append(maxPingTime)
                .append(minDataRate)
                .append(avgDataRate)
                .append(maxDataRate)
                .append(message)
                .toString();
    }

    /**
     * The accessors below do no work beyond the field: getters return the stored reference as is,
     * and setters overwrite it with no checks.
     */
    public String getEventName() {
        return eventName;
    }
    /**
     * A later call replaces an earlier one; after setEventName("a") and then setEventName("b"),
     * only "b" appears in toString. Passing null puts the field back to its unset state.
     */
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
    public String getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
    public String getConnType() {
        return connType;
    }
    public void setConnType(String connType) {
        this.connType = connType;
    }
    public String getServerNICType() {
        return serverNICType;
    }
    /**
     * Written on one line, but it behaves the same as the multi-line setters around it.
     */
    public void setServerNICType(String serverNICType) { this.serverNICType = serverNICType; }
    public String getServerUUID() {
        return serverUUID;
    }
    public void setServerUUID(String serverUUID) {
        this.serverUUID = serverUUID;
    }
    /**
     * Returns the host count as stored text; a caller needing a number must parse it and handle
     * text that is not numeric.
     */
    public String getNumberHosts() {
        return numberHosts;
    }
    public void setNumberHosts(String numberHosts) {
        this.numberHosts = numberHosts;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getResultCode() {
        return resultCode;
    }
    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }
    public String getSessDuration() {
        return sessDuration;
    }
    public void setSessDuration(String sessDuration) {
        this.sessDuration = sessDuration;
    }
    public String getSessSetupNet() {
        return sessSetupNet;
    }
    public void setSessSetupNet(String sessSetupNet) {
        this.sessSetupNet = sessSetupNet;
    }
    public String getSessSetupTotal() {
        return sessSetupTotal;
    }
    public void setSessSetupTotal(String sessSetupTotal) {
        this.sessSetupTotal = sessSetupTotal;
    }
    public String getClientConnType() {
        return clientConnType;
    }
    public void setClientConnType(String clientConnType) {
        this.clientConnType = clientConnType;
    }
    public String getServerConnType() {
        return serverConnType;
    }
    public void setServerConnType(String serverConnType) {
        this.serverConnType = serverConnType;
    }
    public String getClientVideoInfo() {
        return clientVideoInfo;
    }
    public void setClientVideoInfo(String clientVideoInfo) {
        this.clientVideoInfo = clientVideoInfo;
    }
    public String getClientAudioInfo() {
        return clientAudioInfo;
    }
    public void setClientAudioInfo(String clientAudioInfo) {
        this.clientAudioInfo = clientAudioInfo;
    }
    public String getClientControlInfo() {
        return clientControlInfo;
    }
    public void setClientControlInfo(String clientControlInfo) {
        this.clientControlInfo = clientControlInfo;
    }
    public String getClientCommandInfo() {
        return clientCommandInfo;
    }
    public void setClientCommandInfo(String clientCommandInfo) {
        this.clientCommandInfo = clientCommandInfo;
    }
    public String getServerVideoInfo() {
        return serverVideoInfo;
    }
    public void setServerVideoInfo(String serverVideoInfo) {
        this.serverVideoInfo = serverVideoInfo;
    }
    public String getServerAudioInfo() {
        return serverAudioInfo;
    }
    public void setServerAudioInfo(String serverAudioInfo) {
        this.serverAudioInfo = serverAudioInfo;
    }
    public String getServerControlInfo() {
        return serverControlInfo;
    }
    public void setServerControlInfo(String serverControlInfo) {
        this.serverControlInfo = serverControlInfo;
    }
    public String getServerCommandInfo() {
        return serverCommandInfo;
    }
    public void setServerCommandInfo(String serverCommandInfo) {
        this.serverCommandInfo = serverCommandInfo;
    }
    /**
     * These rate and time accessors move raw text only; they neither compute an average nor
     * compare the min, avg and max values against each other.
     */
    public String getMinFrameRate() {
        return minFrameRate;
    }
    public void setMinFrameRate(String minFrameRate) {
        this.minFrameRate = minFrameRate;
    }
    public String getAvgFrameRate() {
        return avgFrameRate;
    }
    public void setAvgFrameRate(String avgFrameRate) {
        this.avgFrameRate = avgFrameRate;
    }
    public String getMaxFrameRate() {
        return maxFrameRate;
    }
    public void setMaxFrameRate(String maxFrameRate) {
        this.maxFrameRate = maxFrameRate;
    }
    public String getMinRoundtripTime() {
        return minRoundtripTime;
    }
    public void setMinRoundtripTime(String minRoundtripTime) {
        this.minRoundtripTime = minRoundtripTime;
    }
    public String getAvgRoundtripTime() {
        return avgRoundtripTime;
    }
    public void setAvgRoundtripTime(String avgRoundtripTime) {
        this.avgRoundtripTime = avgRoundtripTime;
    }
    public String getMaxRoundtripTime() {
        return maxRoundtripTime;
    }
    public void setMaxRoundtripTime(String maxRoundtripTime) {
        this.maxRoundtripTime = maxRoundtripTime;
    }
    public String getMinPingTime() {
        return minPingTime;
    }
    public void setMinPingTime(String minPingTime) {
        this.minPingTime = minPingTime;
    }
    public String getAvgPingTime() {
        return avgPingTime;
    }
    public void setAvgPingTime(String avgPingTime) {
        this.avgPingTime = avgPingTime;
    }
    public String getMaxPingTime() {
        return maxPingTime;
    }
    public void setMaxPingTime(String maxPingTime) {
        this.maxPingTime = maxPingTime;
    }
    public String getMinDataRate() {
        return minDataRate;
    }
    public void setMinDataRate(String minDataRate) {
        this.minDataRate = minDataRate;
    }
    public String getAvgDataRate() {
        return avgDataRate;
    }
    public void setAvgDataRate(String avgDataRate) {
        this.avgDataRate = avgDataRate;
    }
    public String getMaxDataRate() {
        return maxDataRate;
    }
    public void setMaxDataRate(String maxDataRate) {
        this.maxDataRate = maxDataRate;
    }
    public String getMessage() {
        return message;
    }
    /**
     * As with every setter here, the value is stored without trimming or length limits, and it is
     * what toString places at the end of the output.
     */
    public void setMessage(String message) {
        this.message = message;
    }
}
