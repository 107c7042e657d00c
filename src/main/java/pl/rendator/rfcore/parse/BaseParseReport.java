/*
 * Adds user, device and version fields to BaseParseObject and ties each report class to a store.
 * createDefaultFactory and createSimpleFactory build stores for a class; add and setLast find the
 * store registered for the runtime class in a Registry and add this report to it.
 */
package pl.rendator.rfcore.parse;

import app.di.Registry;

import com.parse.ParseUser;

import live.SimpleStore;

import live.ValueStore;

import app.di3.ParseQueue;

public abstract class BaseParseReport extends BaseParseObject {

    public static final String TAG = BaseParseObject.class.getSimpleName();

    private final Property.UserProperty userProperty = new Property.UserProperty(this, "user");
    private final Property.DeviceProperty deviceProperty = new Property.DeviceProperty(this, "device");
    private final Property.IntegerProperty versionProperty = new Property.IntegerProperty(this, "version");

    @SuppressWarnings("unchecked")
    private ValueStore lookupFactory(Registry reg, Class clazz) {
        return reg.find(clazz);
    }

    public static <T extends Pinnable> ValueStore<T> createDefaultFactory(Class<T> clazz, String queue) {
        return new ParseQueue<T>(clazz, queue);
    }

    public static <T> ValueStore<T> createSimpleFactory(Class<T> clazz) {
        return new SimpleStore<T>(clazz);
    }

    /**
     * Lets the store's checked StoreException reach the caller.
     */
    public void add(Registry reg) throws ValueStore.StoreException {
        lookupFactory(reg, getClass()).add(this);
    }

    public Device getDevice() {
        return deviceProperty.getValue();
    }

    public ParseUser getUser() {
        return userProperty.getValue();
    }

    public int getVersion() {
        return versionProperty.getValue();
    }

    public void setDevice(Device device) {
        deviceProperty.setValue(device);
    }

    public void setLast(Registry reg) {
        try {
            // Same as add, but any throwable, checked ones included, escapes unwrapped and
            // undeclared through sneakyThrow.
            lookupFactory(reg, getClass()).add(this);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void setUser(ParseUser user) {
        userProperty.setValue(user);
    }

    public void setVersion(Integer version) {
        versionProperty.setValue(version);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast does nothing at run time and the original throwable is thrown
        // as is; the RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
