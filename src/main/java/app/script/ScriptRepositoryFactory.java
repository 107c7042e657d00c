/*
 * Dagger factory for ScriptRepository. It stores providers for a TestConfigurator and a
 * UserSessionManager, and get() reads both and passes them to provide(), which calls the
 * repository constructor. Each get() creates a new repository with its own LiveData, so instances
 * built through different get() calls do not share a script list.
 */
package app.script;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.config.TestConfigurator;
import app.parse.UserSessionManager;

public final class ScriptRepositoryFactory implements Factory<ScriptRepository> {
    private final Provider<TestConfigurator> sourceProvider;
    private final Provider<UserSessionManager> queryProvider;

    public ScriptRepositoryFactory(Provider<TestConfigurator> sourceProvider,
                                   Provider<UserSessionManager> queryProvider) {
        this.sourceProvider = sourceProvider;
        this.queryProvider = queryProvider;
    }

    @Override
    public ScriptRepository get() {
        // Both providers are read at call time, in constructor order: source first, then session
        // manager.
        return provide(sourceProvider.get(), queryProvider.get());
    }

    public static ScriptRepositoryFactory create(Provider<TestConfigurator> sourceProvider,
                                                 Provider<UserSessionManager> queryProvider) {
        return new ScriptRepositoryFactory(sourceProvider, queryProvider);
    }

    public static ScriptRepository provide(TestConfigurator source, UserSessionManager query) {
        return new ScriptRepository(source, query);
    }
}
