/*
 * Builds AnalyticsComponent instances. Builder holds the one required AppModule, and build checks
 * that it was set. The resulting ComponentImpl answers getSource by constructing a
 * FirebaseEventLogger from the context that ContextFactory obtains from that module.
 */
package app.analytics;

import app.di.AppModule;
import app.di.ContextFactory;
import app.provider.EventLogger;

import dagger.internal.Preconditions;

public final class DaggerAnalyticsComponent {
  public static Builder builder() {
    return new Builder();
  }

  private static final class ComponentImpl implements AnalyticsComponent {
    private final ComponentImpl self = this;

    private FirebaseEventLogger createLogger() {
      return new FirebaseEventLogger(ContextFactory.proxyProvideContext(module));
    }

    private final AppModule module;

    private ComponentImpl(AppModule module) {
      this.module = module;
    }

    @Override
    public EventLogger getSource() {
      // Nothing is cached, so every call creates a new logger instance.
      return createLogger();
    }
  }

  public static final class Builder {
    private AppModule module;

    private Builder() {
    }

    public AnalyticsComponent build() {
      // Fails if setModule was never called, because the logger's context comes from this module.
      Preconditions.checkBuilderRequirement(module, AppModule.class);
      return new ComponentImpl(module);
    }

    public Builder setModule(AppModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }
}
