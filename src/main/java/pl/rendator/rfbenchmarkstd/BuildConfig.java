package pl.rendator.rfbenchmarkstd;

import pl.rendator.sdk.SchedulerStrategy;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "pl.rendator.rfbenchmarkstd";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "rendator";
  public static final int VERSION_CODE = 10507000;
  public static final String VERSION_NAME = "1.5.7";
  public static final SchedulerStrategy SCHEDULER_STRATEGY = pl.rendator.sdk.SchedulerStrategy.TEST_SCHEDULE_AWARE;
  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
}
