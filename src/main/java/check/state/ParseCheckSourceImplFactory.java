/*
 * Dagger factory for ParseCheckSourceImpl. It resolves the TestManager provider on each get() call
 * and builds a new instance; the factory itself keeps no instance.
 */
package check.state;

import dagger.internal.Factory;

import javax.inject.Provider;

import testmanager.TestManager;

public final class ParseCheckSourceImplFactory implements Factory<ParseCheckSourceImpl> {
    private final Provider<TestManager> sourceProvider;

    public ParseCheckSourceImplFactory(Provider<TestManager> sourceProvider) {
        this.sourceProvider = sourceProvider;
    }

    @Override
    public ParseCheckSourceImpl get() {
        return newInstance(sourceProvider.get());
    }

    public static ParseCheckSourceImplFactory create(Provider<TestManager> sourceProvider) {
        return new ParseCheckSourceImplFactory(sourceProvider);
    }

    public static ParseCheckSourceImpl newInstance(TestManager source) {
        return new ParseCheckSourceImpl(source);
    }
}
