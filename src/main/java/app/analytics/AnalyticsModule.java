/*
 * Dagger module with no bindings, listed by AnalyticsComponent.
 */
package app.analytics;

import dagger.Module;

@Module
public interface AnalyticsModule {
}
