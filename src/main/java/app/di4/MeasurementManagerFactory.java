/*
 * A Dagger factory for MeasurementManager. It keeps one Provider for each constructor dependency;
 * get() reads every provider and passes the values to newMeasurementManager, which calls the
 * constructor directly. create() is the static way to build the factory from the same providers.
 * The provider order matches the constructor's parameter order, so a change to that constructor
 * must be mirrored in the fields, both creation paths and newMeasurementManager.
 */
package app.di4;

import dagger.internal.Factory;

import app.config.TestConfigurator;
import app.di.ParseConfigManager;
import app.parse.UserSessionManager;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.sdk.v1.IMeasurementManager;

public final class MeasurementManagerFactory implements Factory<MeasurementManager> {
  /**
   * The providers are read on every get(). Whether dependencies are shared between managers
   * depends on what each provider returns, not on this factory.
   */
  private final Provider<IMeasurementManager> managerProvider;

  private final Provider<MeasurementManager.MeasurementSource> sourceProvider;

  private final Provider<SignalStore> signalsProvider;

  private final Provider<TestConfigurator> parserFactoryProvider;

  private final Provider<ParseConfigManager> contextSourceProvider;

  private final Provider<UserSessionManager> uploaderProvider;

  private final Provider<CellFileRepository> cellFilesProvider;

  /**
   * Only stores the providers. No dependency is resolved until get() is called.
   */
  public MeasurementManagerFactory(
      Provider<IMeasurementManager> managerProvider,
      Provider<MeasurementManager.MeasurementSource> sourceProvider,
      Provider<SignalStore> signalsProvider,
      Provider<TestConfigurator> parserFactoryProvider,
      Provider<ParseConfigManager> contextSourceProvider,
      Provider<UserSessionManager> uploaderProvider,
      Provider<CellFileRepository> cellFilesProvider) {
    this.managerProvider = managerProvider;
    this.sourceProvider = sourceProvider;
    this.signalsProvider = signalsProvider;
    this.parserFactoryProvider = parserFactoryProvider;
    this.contextSourceProvider = contextSourceProvider;
    this.uploaderProvider = uploaderProvider;
    this.cellFilesProvider = cellFilesProvider;
  }

  @Override
  public MeasurementManager get() {
    // This factory keeps no cache: each get() builds a new MeasurementManager from freshly
    // requested dependencies.
    return newMeasurementManager(
        managerProvider.get(),
        sourceProvider.get(),
        signalsProvider.get(),
        parserFactoryProvider.get(),
        contextSourceProvider.get(),
        uploaderProvider.get(),
        cellFilesProvider.get());
  }

  public static MeasurementManagerFactory create(
      Provider<IMeasurementManager> managerProvider,
      Provider<MeasurementManager.MeasurementSource> sourceProvider,
      Provider<SignalStore> signalsProvider,
      Provider<TestConfigurator> parserFactoryProvider,
      Provider<ParseConfigManager> contextSourceProvider,
      Provider<UserSessionManager> uploaderProvider,
      Provider<CellFileRepository> cellFilesProvider) {
    return new MeasurementManagerFactory(
        managerProvider,
        sourceProvider,
        signalsProvider,
        parserFactoryProvider,
        contextSourceProvider,
        uploaderProvider,
        cellFilesProvider);
  }

  /** Proxies {@link MeasurementManager#MeasurementManager}. */
  public static MeasurementManager newMeasurementManager(
      IMeasurementManager manager,
      MeasurementManager.MeasurementSource source,
      SignalStore signals,
      TestConfigurator parserFactory,
      ParseConfigManager contextSource,
      UserSessionManager uploader,
      CellFileRepository cellFiles) {
    return new MeasurementManager(
        manager, source, signals, parserFactory, contextSource, uploader, cellFiles);
  }
}
