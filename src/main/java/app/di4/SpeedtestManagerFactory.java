/*
 * Supplies the app.di4 SpeedtestManagerImpl through Dagger's Factory interface. The constructor
 * stores fourteen providers. Each get() call pulls one instance from every provider and hands them
 * to createSpeedtestManager, which calls the manager's constructor directly. newInstance builds
 * the factory itself. createSpeedtestManager can also be used alone when every dependency is
 * already at hand. The factory keeps no built manager, so whether repeated get() calls share one
 * depends on how the graph scopes it.
 */
package app.di4;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.config.TestConfigurator;
import app.config2.LogConfig;
import app.di.ParseConfigManager;
import app.livedata.LiveDataTransformations;
import app.measurement.IndoorManager;
import app.parse.UserSessionManager;
import app.script.ScriptRepository;
import check.state.FilteredParseCheckSource;
import pl.rendator.rfcore.signal.SignalStore;
import scoring.ResultGrader;
import scoring.ScoreCalculator;

public final class SpeedtestManagerFactory implements Factory<SpeedtestManagerImpl> {
  /**
   * The field names differ from the types they hold. The types, not the names, decide which
   * manager parameter each provider feeds.
   */
  private final Provider<LogConfig> configProvider;

  /**
   * This is app.manager.SpeedtestManagerImpl, a different class with the same simple name as the
   * one this factory builds. It becomes the manager's testRunner.
   */
  private final Provider<app.manager.SpeedtestManagerImpl> testRunnerProvider;

  private final Provider<FilteredParseCheckSource> connectivityProvider;

  private final Provider<ScoreCalculator> resultMapperProvider;

  private final Provider<IndoorManager> mapImageStoreProvider;

  private final Provider<ScriptRepository> scriptStoreProvider;

  private final Provider<TestTypeMapper> testTypeResolverProvider;

  private final Provider<ResultGrader> formatterProvider;

  private final Provider<UserSessionManager> userSessionProvider;

  private final Provider<TestConfigurator> attachmentFactoryProvider;

  private final Provider<ParseConfigManager> uploaderProvider;

  private final Provider<LiveDataTransformations> resultProvider;

  private final Provider<SignalStore> signalsProvider;

  private final Provider<SpeedTestHistoryRepository> historyLoaderProvider;

  /**
   * Only stores the providers and calls none of them, so no dependency is created until get()
   * runs.
   */
  public SpeedtestManagerFactory(
      Provider<LogConfig> configProvider,
      Provider<app.manager.SpeedtestManagerImpl> testRunnerProvider,
      Provider<FilteredParseCheckSource> connectivityProvider,
      Provider<ScoreCalculator> resultMapperProvider,
      Provider<IndoorManager> mapImageStoreProvider,
      Provider<ScriptRepository> scriptStoreProvider,
      Provider<TestTypeMapper> testTypeResolverProvider,
      Provider<ResultGrader> formatterProvider,
      Provider<UserSessionManager> userSessionProvider,
      Provider<TestConfigurator> attachmentFactoryProvider,
      Provider<ParseConfigManager> uploaderProvider,
      Provider<LiveDataTransformations> resultProvider,
      Provider<SignalStore> signalsProvider,
      Provider<SpeedTestHistoryRepository> historyLoaderProvider) {
    this.configProvider = configProvider;
    this.testRunnerProvider = testRunnerProvider;
    this.connectivityProvider = connectivityProvider;
    this.resultMapperProvider = resultMapperProvider;
    this.mapImageStoreProvider = mapImageStoreProvider;
    this.scriptStoreProvider = scriptStoreProvider;
    this.testTypeResolverProvider = testTypeResolverProvider;
    this.formatterProvider = formatterProvider;
    this.userSessionProvider = userSessionProvider;
    this.attachmentFactoryProvider = attachmentFactoryProvider;
    this.uploaderProvider = uploaderProvider;
    this.resultProvider = resultProvider;
    this.signalsProvider = signalsProvider;
    this.historyLoaderProvider = historyLoaderProvider;
  }

  /**
   * Every call asks each provider anew, in the parameter order of createSpeedtestManager. An
   * unscoped dependency is therefore a fresh instance per call.
   */
  @Override
  public SpeedtestManagerImpl get() {
    return createSpeedtestManager(
        configProvider.get(),
        testRunnerProvider.get(),
        connectivityProvider.get(),
        resultMapperProvider.get(),
        mapImageStoreProvider.get(),
        scriptStoreProvider.get(),
        testTypeResolverProvider.get(),
        formatterProvider.get(),
        userSessionProvider.get(),
        attachmentFactoryProvider.get(),
        uploaderProvider.get(),
        resultProvider.get(),
        signalsProvider.get(),
        historyLoaderProvider.get());
  }

  /**
   * Equivalent to calling the constructor: every argument is passed through unchanged.
   */
  public static SpeedtestManagerFactory newInstance(
      Provider<LogConfig> configProvider,
      Provider<app.manager.SpeedtestManagerImpl> testRunnerProvider,
      Provider<FilteredParseCheckSource> connectivityProvider,
      Provider<ScoreCalculator> resultMapperProvider,
      Provider<IndoorManager> mapImageStoreProvider,
      Provider<ScriptRepository> scriptStoreProvider,
      Provider<TestTypeMapper> testTypeResolverProvider,
      Provider<ResultGrader> formatterProvider,
      Provider<UserSessionManager> userSessionProvider,
      Provider<TestConfigurator> attachmentFactoryProvider,
      Provider<ParseConfigManager> uploaderProvider,
      Provider<LiveDataTransformations> resultProvider,
      Provider<SignalStore> signalsProvider,
      Provider<SpeedTestHistoryRepository> historyLoaderProvider) {
    return new SpeedtestManagerFactory(
        configProvider,
        testRunnerProvider,
        connectivityProvider,
        resultMapperProvider,
        mapImageStoreProvider,
        scriptStoreProvider,
        testTypeResolverProvider,
        formatterProvider,
        userSessionProvider,
        attachmentFactoryProvider,
        uploaderProvider,
        resultProvider,
        signalsProvider,
        historyLoaderProvider);
  }

  /**
   * Several names differ from the manager's own. connectivity becomes testProgress, resultMapper
   * becomes qualityCalculator, uploader becomes configManager, and result becomes the
   * LiveDataTransformations used to build the results view model.
   */
  public static SpeedtestManagerImpl createSpeedtestManager(
      LogConfig config,
      app.manager.SpeedtestManagerImpl testRunner,
      FilteredParseCheckSource connectivity,
      ScoreCalculator resultMapper,
      IndoorManager mapImageStore,
      ScriptRepository scriptStore,
      TestTypeMapper testTypeResolver,
      ResultGrader formatter,
      UserSessionManager userSession,
      TestConfigurator attachmentFactory,
      ParseConfigManager uploader,
      LiveDataTransformations result,
      SignalStore signals,
      SpeedTestHistoryRepository historyLoader) {
    // Argument order must match the manager's constructor exactly, so a new dependency has to be
    // added in the same position in all four member lists.
    return new SpeedtestManagerImpl(
        config,
        testRunner,
        connectivity,
        resultMapper,
        mapImageStore,
        scriptStore,
        testTypeResolver,
        formatter,
        userSession,
        attachmentFactory,
        uploader,
        result,
        signals,
        historyLoader);
  }
}
