/*
 * Dagger component combining AppModule and AnalyticsModule to serve the CellInfoSource accessor.
 */
package app.analytics;

import app.di.AppModule;
import app.provider.CellInfoSource;

import dagger.Component;

@Component(modules = {AppModule.class, AnalyticsModule.class})
public interface AnalyticsComponent extends CellInfoSource {

}
