/*
 * Dagger factory for TargetSelector: the factory is a lazily created singleton, while get() builds
 * a new selector on every call.
 */
package pl.rendator.rfcore.parse.check;

import dagger.internal.Factory;

public final class CheckFactory implements Factory<TargetSelector> {

    /**
     * The holder class loads on the first getInstance() call, so the single instance is created
     * then and only once.
     */
    private static final class SingletonHolder {

        private static final CheckFactory instance = new CheckFactory();
    }

    public static CheckFactory getInstance() {
        return CheckFactory.SingletonHolder.instance;
    }

    public static TargetSelector create() {
        return new TargetSelector();
    }

    @Override
    public TargetSelector get() {
        return create();
    }
}
