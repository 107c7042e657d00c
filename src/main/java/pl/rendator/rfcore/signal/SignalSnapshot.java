/*
 * Gathers one reading across location, cell, signal, network, power and traffic into a single
 * mutable object, plus free-form JSON extras and a timestamp in milliseconds. The private
 * constructor swaps every null part for a fresh empty instance, so objects from empty() or of()
 * start with no null parts. Setters then replace parts one at a time, storing what they are given.
 * toString renders each part under its own heading.
 */
package pl.rendator.rfcore.signal;

import android.text.format.DateFormat;

import org.json.JSONException;
import org.json.JSONObject;

import app.factories.CellSnapshot;
import app.location.TimestampedLocation;

public class SignalSnapshot {
    /**
     * The part fields are volatile, so a reference replaced on one thread is seen by another
     * thread reading the snapshot; extraInfo is not volatile.
     */
    private volatile long timestamp;

    private volatile LocationInfo location;

    private volatile CellSnapshot cell;

    private volatile SignalStrengths signal;

    private volatile TelephonyState network;

    private volatile PowerInteractiveState system;

    private volatile TrafficStats2 traffic;

    private JSONObject extraInfo;

    private SignalSnapshot(long timestamp, LocationInfo location, CellSnapshot cell, SignalStrengths signal, TelephonyState network, PowerInteractiveState system, TrafficStats2 traffic, JSONObject extraInfo) {
        this.timestamp = timestamp;
        this.location = location == null ? LocationInfo.create() : location;
        this.cell = cell == null ? CellSnapshot.create() : cell;
        this.signal = signal == null ? SignalStrengths.create() : signal;
        this.network = network == null ? TelephonyState.create() : network;
        this.system = system == null ? PowerInteractiveState.create() : system;
        this.traffic = traffic == null ? TrafficStats2.create() : traffic;
        this.extraInfo = extraInfo == null ? new JSONObject() : extraInfo;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public CellSnapshot getCell() {
        return cell;
    }

    public JSONObject getExtraInfo() {
        return extraInfo;
    }

    public LocationInfo getLocation() {
        return location;
    }

    public TelephonyState getNetwork() {
        return network;
    }

    public SignalStrengths getSignal() {
        return signal;
    }

    public PowerInteractiveState getSystem() {
        return system;
    }

    public TrafficStats2 getTraffic() {
        return traffic;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The kk pattern prints the hour as 1 to 24, so the timestamp 0 from empty() shows the
        // epoch in the device's time zone.
        sb.append("ACQUIRED: ").append(DateFormat.format("yyyy-MM-dd kk:mm:ss", timestamp));
        sb.append("\n\nLOCATION: \n\n");
        if (location == null) {
            sb.append("N/A");
        } else {
            sb.append(location);
        }

        sb.append("\nSYSTEM\n\n");
        sb.append(system.toString());

        sb.append("\nTRAFFIC\n\n");
        sb.append(traffic.toString());

        sb.append("\nNETWORK\n\n");
        sb.append(network.toString());

        sb.append("\nSIGNAL\n\n");
        sb.append(signal.toString());

        sb.append("\nCELL\n\n");
        sb.append(cell.toString());

        sb.append("\nEXTRA INFO\n\n");
        // A JSONException here leaves the extra section empty instead of failing the whole report.
        try {
            sb.append(extraInfo.toString(4));
        } catch (JSONException ex) {

        }

        return sb.toString();
    }

    public void setSignal(SignalStrengths signal) {
        this.signal = signal;
    }

    /**
     * Takes the raw fix rather than a LocationInfo and converts it, so null becomes an empty
     * LocationInfo rather than a null field.
     */
    public void setLocation(TimestampedLocation location) {
        this.location = LocationInfo.from(location);
    }

    public void setNetwork(TelephonyState network) {
        this.network = network;
    }

    public void setSystem(PowerInteractiveState system) {
        this.system = system;
    }

    public void setTraffic(TrafficStats2 traffic) {
        this.traffic = traffic;
    }

    public void setExtraInfo(JSONObject extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Timestamp 0 and default parts throughout.
     */
    public static SignalSnapshot empty() {
        return new SignalSnapshot(0, null, null, null, null, null, null, null);
    }

    public static SignalSnapshot of(long timestamp, LocationInfo location, CellSnapshot cell, SignalStrengths signal, TelephonyState network, PowerInteractiveState system, TrafficStats2 traffic, JSONObject extraInfo) {
        return new SignalSnapshot(timestamp, location, cell, signal, network, system, traffic, extraInfo);
    }
}
