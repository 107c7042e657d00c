/*
 * Extends the installation record with extra keys for a device, user, licence version, auto-save
 * date, language, time zone, SDK version and serial. Reads and writes go through ParseHelper
 * helpers or the ParseObject getters, using the key constants declared here. The pin and save
 * hooks first act on this object and then pass the call on to the linked Device, if any, and
 * always report true. The refresh hooks reload or save every Property returned by getProperties.
 */
package pl.rendator.rfcore.parse;

import com.parse.ParseClassName;
import com.parse.ParseUser;

import java.util.Date;

import app.registry.ParseHelper;

/**
 * The literal names the Parse installation class, so this subclass handles installation objects
 * instead of a custom class.
 */
@ParseClassName("_Installation")
public class Installation extends BaseParseInstallation {

    public static final String DEVICE_FIELD = "device";

    public static final String DEVICE_ID = "deviceId";

    public static final String DEVICE_TOKEN_FIELD = "deviceToken";
    public static final String USER_FIELD = "user";
    public static final String EULA_FIELD = "eulaVersion";
    /**
     * The key text is "autoSave", and both getAutoSaveDate and setAutoSaveDate use it despite the
     * constant's name.
     */
    public static final String LAST_EXPORT_FIELD = "autoSave";
    public static final String LANGUAGE_FIELD = "language";
    public static final String TIME_ZONE_FIELD = "timeZone";
    public static final String RF_SDK_FIELD = "rfSdkVersion";
    public static final String SERIAL = "serial";

    public Date getAutoSaveDate() {
        return ParseHelper.readDate(this, LAST_EXPORT_FIELD);
    }

    public Device getDevice() {
        return ParseHelper.readParseObjectFrom(this, DEVICE_FIELD, Device.class);
    }

    public String getDeviceId() {
        return ParseHelper.readString(this, DEVICE_ID);
    }

    @Override
    public String getDeviceToken() {
        return ParseHelper.readString(this, DEVICE_TOKEN_FIELD);
    }

    /**
     * Uses the ParseObject getInt, which yields 0 when the key is missing or not a number.
     */
    public int getEulaVersion() {
        return getInt(EULA_FIELD);
    }

    public String getLanguage() {
        return getString(LANGUAGE_FIELD);
    }

    public String getRfSdkVersion() {
        return getString(RF_SDK_FIELD);
    }

    /**
     * Read-only here: no setter in this class writes the serial or deviceId keys.
     */
    public String getSerial() {
        return ParseHelper.readString(this, SERIAL);
    }

    public String getTimeZone() {
        return getString(TIME_ZONE_FIELD);
    }

    public ParseUser getUser() {
        return ParseHelper.readUser(this, USER_FIELD);
    }

    /**
     * Prepares the linked device for pinning; the device's own result is ignored, and this method
     * returns true either way.
     */
    @Override
    public boolean prepareForPin() {
        final Device device = getDevice();
        if (device != null) {
            device.prepareForPin();
        }

        return true;
    }

    @Override
    public boolean prepareForSave(final int timeoutMs) {
        // A user that ParseHelper.hasSavedId rejects is removed before the save, then the device
        // is prepared with the same timeout; the device's result is not checked.
        if (!ParseHelper.hasSavedId(getUser())) {
            setUser(null);
        }

        final Device device = getDevice();
        if (device != null) {
            // Passes the same timeout on to the device.
            device.prepareForSave(timeoutMs);
        }

        return true;
    }

    @Override
    public boolean processFromPin() {
        final Device device = getDevice();
        if (device != null) {
            device.processFromPin();
        }

        return true;
    }

    /**
     * Reloads every property wrapper from the object's stored data.
     */
    @Override
    public void refreshFromObject() {
        for (final Property property : getProperties()) {
            property.reload();
        }
    }

    /**
     * The reverse of refreshFromObject: every property wrapper writes its value into the object.
     */
    @Override
    public void refreshToObject() {
        for (final Property property : getProperties()) {
            property.save();
        }
    }

    public void setAutoSaveDate(final Date date) {
        ParseHelper.putValue(this, LAST_EXPORT_FIELD, date);
    }

    public void setDevice(final Device device) {
        ParseHelper.putValue(this, DEVICE_FIELD, device);
    }

    public void setEulaVersion(final int version) {
        ParseHelper.putValue(this, EULA_FIELD, Integer.valueOf(version));
    }

    public void setLanguage(final String language) {
        ParseHelper.putValue(this, LANGUAGE_FIELD, language);
    }

    public void setRfSdkVersion(final String rfSdkVersion) {
        ParseHelper.putValue(this, RF_SDK_FIELD, rfSdkVersion);
    }

    public void setUser(final ParseUser puser) {
        ParseHelper.putValue(this, USER_FIELD, puser);
    }

    /**
     * Unpinning needs no preparation here, and unlike the other hooks it does not touch the
     * device.
     */
    @Override
    public boolean prepareForUnpin() {
        return true;
    }
}
