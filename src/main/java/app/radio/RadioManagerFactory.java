/*
 * Dagger factory that provides a new StubRadioManager on each get(). The factory itself is a
 * single shared instance.
 */
package app.radio;

import dagger.internal.Factory;

public final class RadioManagerFactory implements Factory<StubRadioManager> {

    public static RadioManagerFactory create() {
        return InstanceHolder.instance;
    }

    public static StubRadioManager provide() {
        return new StubRadioManager();
    }

    @Override
    public StubRadioManager get() {
        return provide();
    }

    /**
     * The JVM creates the holder's instance only when create() first touches this class.
     */
    private static final class InstanceHolder {
        private static final RadioManagerFactory instance = new RadioManagerFactory();
    }
}
