package app.location;

import android.location.Location;

/**
 * A location fix together with the time it was taken in by the tracker and whether mock
 * locations were allowed on the device then.
 */
public class TimestampedLocation extends Location {
    private final long createdAt;
    private final boolean mockEnabled;

    public TimestampedLocation(Location location, long createdAt, boolean mockEnabled) {
        super(location);
        this.createdAt = createdAt;
        this.mockEnabled = mockEnabled;
    }

    /**
     * Time of the fix in milliseconds since the epoch, as the location service gave it.
     */
    public long getTime2() {
        return getTime();
    }

    /**
     * Time in milliseconds since the epoch at which the tracker took the fix in.
     */
    public long getCreatedAt() {
        return createdAt;
    }

    public boolean isMockEnabled() {
        return mockEnabled;
    }
}
