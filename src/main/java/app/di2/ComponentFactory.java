/*
 * Builds TargetSelector objects for Dagger from five providers: a location tracker, a test
 * manager, a signal monitor, a speedtest server fetcher, and a second class also named
 * TargetSelector from pl.rendator.rfcore.parse.check. create only stores the providers. Each get
 * call asks every provider for an instance and passes them in a fixed order to newInstance, which
 * calls the TargetSelector constructor.
 */
package app.di2;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.location.LocationTracker;
import pl.rendator.rfcore.signal.SignalMonitor;
import testmanager.TestManager;

/**
 * Nothing is cached here, so every get returns a new TargetSelector.
 */
public final class ComponentFactory implements Factory<TargetSelector> {
  private final Provider<LocationTracker> parameter1Provider;

  private final Provider<TestManager> parameter2Provider;

  private final Provider<SignalMonitor> parameter3Provider;

  private final Provider<SpeedtestServerFetcher> parameter4Provider;

  /**
   * This is a different class from the TargetSelector this factory produces, which is why its name
   * is fully qualified.
   */
  private final Provider<pl.rendator.rfcore.parse.check.TargetSelector> parameter5Provider;

  public ComponentFactory(
      Provider<LocationTracker> parameter1Provider,
      Provider<TestManager> parameter2Provider,
      Provider<SignalMonitor> parameter3Provider,
      Provider<SpeedtestServerFetcher> parameter4Provider,
      Provider<pl.rendator.rfcore.parse.check.TargetSelector> parameter5Provider) {
    this.parameter1Provider = parameter1Provider;
    this.parameter2Provider = parameter2Provider;
    this.parameter3Provider = parameter3Provider;
    this.parameter4Provider = parameter4Provider;
    this.parameter5Provider = parameter5Provider;
  }

  @Override
  public TargetSelector get() {
    return newInstance(
        parameter1Provider.get(),
        parameter2Provider.get(),
        parameter3Provider.get(),
        parameter4Provider.get(),
        parameter5Provider.get());
  }

  public static ComponentFactory create(
      Provider<LocationTracker> parameter1Provider,
      Provider<TestManager> parameter2Provider,
      Provider<SignalMonitor> parameter3Provider,
      Provider<SpeedtestServerFetcher> parameter4Provider,
      Provider<pl.rendator.rfcore.parse.check.TargetSelector> parameter5Provider) {
    return new ComponentFactory(
        parameter1Provider,
        parameter2Provider,
        parameter3Provider,
        parameter4Provider,
        parameter5Provider);
  }

  /**
   * The parameters are forwarded by position, so their order must match the TargetSelector
   * constructor's.
   */
  public static TargetSelector newInstance(
      LocationTracker parameter1,
      TestManager parameter2,
      SignalMonitor parameter3,
      SpeedtestServerFetcher parameter4,
      pl.rendator.rfcore.parse.check.TargetSelector parameter5) {
    return new TargetSelector(
        parameter1,
        parameter2,
        parameter3,
        parameter4,
        parameter5);
  }
}
