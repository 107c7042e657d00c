/*
 * Dagger factory: create hands out one shared factory held by a lazily loaded holder class, while
 * get and newInstance each build a new ResultGrader.
 */
package scoring;

import dagger.internal.Factory;

public final class ResultGraderFactory implements Factory<ResultGrader> {
  @Override
  public ResultGrader get() {
    return newInstance();
  }

  public static ResultGraderFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ResultGrader newInstance() {
    return new ResultGrader();
  }

  private static final class InstanceHolder {
    private static final ResultGraderFactory INSTANCE = new ResultGraderFactory();
  }
}
