package scoring;

import dagger.internal.Factory;

/**
 * Dagger factory: create returns one shared factory from a lazily loaded holder class, while get
 * and newInstance each construct a new ScoreCalculator.
 */
public final class ScoreCalculatorFactory implements Factory<ScoreCalculator> {
  @Override
  public ScoreCalculator get() {
    return newInstance();
  }

  public static ScoreCalculatorFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ScoreCalculator newInstance() {
    return new ScoreCalculator();
  }

  private static final class InstanceHolder {
    private static final ScoreCalculatorFactory INSTANCE = new ScoreCalculatorFactory();
  }
}
