/*
 * Holds one location fix as a set of named measurements, each of which supplies its own text for
 * toString. Instances come only from create, which leaves every measurement at its initial value,
 * or from from, which copies a TimestampedLocation into them.
 */
package pl.rendator.rfcore.signal;

import app.location.TimestampedLocation;
import app.signal2.ByteCount;
import app.signal2.DefaultedMeasurement;
import app.signal2.RawMeasurement;

public class LocationInfo {
    private final ByteCount fixDate = new ByteCount("Fix date");

    private final RawMeasurement<Double> latitude = new DefaultedMeasurement<>("Latitude", "deg", 999.0D);
    private final RawMeasurement<Double> longitude = new DefaultedMeasurement<>("Longitude", "deg", 999.0D);
    private final RawMeasurement<Integer> accuracy = new DefaultedMeasurement<>("Accuracy", "m", -1);
    private final RawMeasurement<String> provider = new RawMeasurement<>("Provider", null);
    private final RawMeasurement<Boolean> fromMock = new RawMeasurement<>("Location from mock", null);
    private final RawMeasurement<Boolean> mockEnabled = new RawMeasurement<>("Location mock enabled", null);

    private LocationInfo() {
    }

    public static LocationInfo create() {
        return new LocationInfo();
    }

    public RawMeasurement<Integer> getAccuracy() {
        return accuracy;
    }

    public RawMeasurement<Long> getFixDate() {
        return fixDate;
    }

    public RawMeasurement<Boolean> getFromMock() {
        return fromMock;
    }

    public RawMeasurement<Double> getLatitude() {
        return latitude;
    }

    public RawMeasurement<Double> getLongitude() {
        return longitude;
    }

    public RawMeasurement<Boolean> isMockEnabled() {
        return mockEnabled;
    }

    @Override
    public String toString() {
        // Concatenates the measurements' own strings in declaration order, without separators.
        return "" + fixDate + latitude + longitude + accuracy + provider + fromMock + mockEnabled;
    }

    public static LocationInfo from(TimestampedLocation location) {
        LocationInfo info = new LocationInfo();
        // A null location yields the same untouched object as create, so callers always get an
        // instance.
        if (location == null) {
            return info;
        }

        info.fixDate.setRaw(location.getTime2());
        info.latitude.setRaw(location.getLatitude());
        info.longitude.setRaw(location.getLongitude());
        // The platform accuracy is a float and is truncated toward zero, so 12.7 becomes 12; a fix
        // without accuracy gets -1, the same value this measurement is constructed with.
        info.accuracy.setRaw(location.hasAccuracy() ? (int) location.getAccuracy() : -1);
        info.provider.setRaw(location.getProvider());
        info.fromMock.setRaw(location.isFromMockProvider());
        info.mockEnabled.setRaw(location.isMockEnabled());

        return info;
    }
}
