/*
 * Keeps a record of string and integer fields, each held in a Property wrapper that is built with
 * this object and the key the value is stored under. Every getter and setter only forwards to its
 * wrapper's getValue or setValue, so this class adds no conversion or checks of its own. The
 * static equals decides whether two records match, first through ParseHelper.precheckEquals and
 * then field by field with ParseHelper.equalsNullSafe.
 */
package pl.rendator.rfcore.parse;

import com.parse.ParseClassName;

import app.registry.ParseHelper;

/**
 * The annotation ties this subclass to the Parse class named by PARSE_CLASS_NAME, so saved and
 * fetched objects of that class come back as Device.
 */
@ParseClassName(Device.PARSE_CLASS_NAME)
public class Device extends BaseParseObject {

    /**
     * The annotation reads this constant, so changing its text changes which Parse class these
     * objects are stored in.
     */
    public static final String PARSE_CLASS_NAME = "Device";

    public static final String TAG = "Device";

    /**
     * Each wrapper gets this object as its owner and a key string; the getters and setters below
     * reach the stored data only through these wrappers.
     */
    private final Property.StringProperty appName = new Property.StringProperty(this, "appName");
    private final Property.StringProperty appVersion = new Property.StringProperty(this, "appVersion");
    private final Property.StringProperty installationId = new Property.StringProperty(this, "installationId");
    /**
     * Stored as an integer, and getSdk hands back the boxed Integer as it is, so callers may
     * receive null.
     */
    private final Property.IntegerProperty sdk = new Property.IntegerProperty(this, "sdk");
    private final Property.StringProperty release = new Property.StringProperty(this, "release");
    private final Property.StringProperty device = new Property.StringProperty(this, "device");
    private final Property.StringProperty hardware = new Property.StringProperty(this, "hardware");
    private final Property.StringProperty radio = new Property.StringProperty(this, "radio");
    private final Property.StringProperty manufacturer = new Property.StringProperty(this, "manufacturer");
    private final Property.StringProperty model = new Property.StringProperty(this, "model");
    private final Property.StringProperty product = new Property.StringProperty(this, "product");
    private final Property.StringProperty serial = new Property.StringProperty(this, "serial");
    private final Property.StringProperty deviceId = new Property.StringProperty(this, "deviceId");
    private final Property.StringProperty androidId = new Property.StringProperty(this, "androidId");
    private final Property.StringProperty deviceSoftwareVersion = new Property.StringProperty(this, "deviceSoftwareVersion");
    private final Property.StringProperty subscriberId = new Property.StringProperty(this, "subscriberId");
    private final Property.StringProperty line1Number = new Property.StringProperty(this, "line1Number");
    private final Property.StringProperty simOperator = new Property.StringProperty(this, "simOperator");
    private final Property.StringProperty simSerialNumber = new Property.StringProperty(this, "simSerialNumber");
    /**
     * Read back through getResaved as a primitive int, so the wrapper's Integer is unboxed on
     * every read.
     */
    private final Property.IntegerProperty resaved = new Property.IntegerProperty(this, "resaved");

    /**
     * Returns a new, unsaved instance; this code sets no fields on it, so any defaults come from
     * the wrappers.
     */
    public static Device create() {
        return new Device();
    }

    /**
     * Decides equality in two stages: a non-null answer from precheckEquals is final, otherwise
     * fields are compared one at a time and the first mismatch returns false. The resaved field is
     * not among those compared, so two records that differ only in resaved are equal here.
     */
    public static boolean equals(final Device thizz, final Device that) {
        // A Boolean, not a boolean: null means the precheck could not decide and the field
        // comparison must run.
        final Boolean precheck = ParseHelper.precheckEquals(thizz, that);
        if (precheck != null) {
            return precheck;
        }

        // Each check returns as soon as one pair differs, so later getters are not called; for
        // example, two records with the same appName but appVersions 1.0 and 1.1 return false at
        // the second check.
        if (!(ParseHelper.equalsNullSafe(thizz.getAppName(), that.getAppName()))) {
            return false;
        }
        if (!(ParseHelper.equalsNullSafe(thizz.getAppVersion(), that.getAppVersion()))) {
            return false;
        }
        if (!(ParseHelper.equalsNullSafe(thizz.getInstallationId(), that.getInstallationId()))) {
            return false;
        }
        // Compares the boxed Integer values through the same helper as the strings, not with ==.
        if (!(ParseHelper.equalsNullSafe(thizz.getSdk(), that.getSdk()))) {
            return false;
        }
        if (!(ParseHelper.equalsNullSafe(thizz.getRelease(), that.getRelease()))) {
            return false;
        }
        if (!(ParseHelper.equalsNullSafe(thizz.getDevice(), that.getDevice()))) {
            return false;
        }
        if (!(ParseHelper.equalsNullSafe(thizz.getHardware(), that.getHardware()))) {
            return false;
        }
        if (!(ParseHelper.equalsNullSafe(thizz.getRadio(), that.getRadio()))) {
            return false;
        }
        if (!(ParseHelper.equalsNullSafe(thizz.getManufacturer(), that.getManufacturer()))) {
            return false;
        }
        if (!(ParseHelper.equalsNullSafe(thizz.getModel(), that.getModel()))) {
            return false;
        }
        if (!(ParseHelper.equalsNullSafe(thizz.getProduct(), that.getProduct()))) {
            return false;
        }

        if (!(ParseHelper.equalsNullSafe(thizz.getDeviceId(), that.getDeviceId()))) {
            return false;
        }
        if (!(ParseHelper.equalsNullSafe(thizz.getDeviceSoftwareVersion(), that.getDeviceSoftwareVersion()))) {
            return false;
        }
        if (!(ParseHelper.equalsNullSafe(thizz.getSubscriberId(), that.getSubscriberId()))) {
            return false;
        }
        if (!(ParseHelper.equalsNullSafe(thizz.getLine1Number(), that.getLine1Number()))) {
            return false;
        }
        if (!(ParseHelper.equalsNullSafe(thizz.getSimOperator(), that.getSimOperator()))) {
            return false;
        }
        if (!(ParseHelper.equalsNullSafe(thizz.getSimSerialNumber(), that.getSimSerialNumber()))) {
            return false;
        }
        if (!(ParseHelper.equalsNullSafe(thizz.getDeviceId(), that.getDeviceId()))) {
            return false;
        }

        // The last comparison's result is the method's result, so true comes back only when every
        // earlier check passed and the androidId values also match.
        return ParseHelper.equalsNullSafe(thizz.getAndroidId(), that.getAndroidId());
    }

    public String getAndroidId() {
        return androidId.getValue();
    }

    public String getAppName() {
        return appName.getValue();
    }

    public String getAppVersion() {
        return appVersion.getValue();
    }

    public String getDevice() {
        return device.getValue();
    }

    public String getDeviceId() {
        return deviceId.getValue();
    }

    public String getDeviceSoftwareVersion() {
        return deviceSoftwareVersion.getValue();
    }

    public String getHardware() {
        return hardware.getValue();
    }

    public String getInstallationId() {
        return installationId.getValue();
    }

    public String getLine1Number() {
        return line1Number.getValue();
    }

    public String getManufacturer() {
        return manufacturer.getValue();
    }

    public String getModel() {
        return model.getValue();
    }

    public String getProduct() {
        return product.getValue();
    }

    public String getRadio() {
        return radio.getValue();
    }

    public String getRelease() {
        return release.getValue();
    }

    /**
     * Returns a primitive int, unlike getSdk, so the stored Integer is unboxed here.
     */
    public int getResaved() {
        return resaved.getValue();
    }

    /**
     * Returns the boxed Integer, so an unset value can reach the caller as null.
     */
    public Integer getSdk() {
        return sdk.getValue();
    }

    public String getSerial() {
        return serial.getValue();
    }

    public String getSimOperator() {
        return simOperator.getValue();
    }

    public String getSimSerialNumber() {
        return simSerialNumber.getValue();
    }

    public String getSubscriberId() {
        return subscriberId.getValue();
    }

    /**
     * Stores under the key "androidId", whatever the parameter is called.
     */
    public void setAndroidId(final String android_id) {
        this.androidId.setValue(android_id);
    }

    public void setAppName(final String appName) {
        this.appName.setValue(appName);
    }

    public void setAppVersion(final String version) {
        this.appVersion.setValue(version);
    }

    public void setDevice(final String device) {
        this.device.setValue(device);
    }

    public void setDeviceId(final String deviceId) {
        this.deviceId.setValue(deviceId);
    }

    public void setDeviceSoftwareVersion(final String deviceSoftwareVersion) {
        this.deviceSoftwareVersion.setValue(deviceSoftwareVersion);
    }

    public void setHardware(final String hardware) {
        this.hardware.setValue(hardware);
    }

    public void setInstallationId(final String installationId) {
        this.installationId.setValue(installationId);
    }

    public void setLine1Number(final String line1Number) {
        this.line1Number.setValue(line1Number);
    }

    public void setManufacturer(final String manufacturer) {
        this.manufacturer.setValue(manufacturer);
    }

    public void setModel(final String model) {
        this.model.setValue(model);
    }

    public void setProduct(final String product) {
        this.product.setValue(product);
    }

    public void setRadio(final String radio) {
        this.radio.setValue(radio);
    }

    public void setRelease(final String release) {
        this.release.setValue(release);
    }

    /**
     * Takes an Integer, while getResaved returns an int.
     */
    public void setResaved(final Integer resaved) {
        this.resaved.setValue(resaved);
    }

    public void setSdk(final Integer sdk) {
        this.sdk.setValue(sdk);
    }

    public void setSerial(final String serial) {
        this.serial.setValue(serial);
    }

    public void setSimOperator(final String simOperator) {
        this.simOperator.setValue(simOperator);
    }

    public void setSimSerialNumber(final String simSerialNumber) {
        this.simSerialNumber.setValue(simSerialNumber);
    }

    public void setSubscriberId(final String subscriberId) {
        this.subscriberId.setValue(subscriberId);
    }

}
