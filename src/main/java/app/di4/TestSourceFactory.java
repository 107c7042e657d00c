/*
 * Dagger factory that builds a new SpeedTestHistoryRepository on each get call, using a
 * ScoreCalculator pulled from its provider at that moment; nothing is cached.
 */
package app.di4;

import dagger.internal.Factory;

import javax.inject.Provider;

import scoring.ScoreCalculator;

public final class TestSourceFactory implements Factory<SpeedTestHistoryRepository> {
  private final Provider<ScoreCalculator> sourceProvider;

  public TestSourceFactory(Provider<ScoreCalculator> sourceProvider) {
    this.sourceProvider = sourceProvider;
  }

  @Override
  public SpeedTestHistoryRepository get() {
    return newInstance(sourceProvider.get());
  }

  public static TestSourceFactory create(Provider<ScoreCalculator> sourceProvider) {
    return new TestSourceFactory(sourceProvider);
  }

  /**
   * Builds the repository directly from a calculator that is already resolved; get delegates here
   * after calling the provider.
   */
  public static SpeedTestHistoryRepository newInstance(ScoreCalculator source) {
    return new SpeedTestHistoryRepository(source);
  }
}
