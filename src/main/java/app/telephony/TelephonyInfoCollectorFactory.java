/*
 * Dagger factory that builds TelephonyInfoCollector from three providers, matching the repository,
 * signal and accessor arguments. create only stores the providers. get resolves all three at call
 * time and passes them to newInstance, which calls the public constructor. Nothing is cached here,
 * so each get returns a new collector.
 */
package app.telephony;

import app.reflect.Accessor;
import app.telephony2.TelephonyRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.signal.ServiceStateSignal;

public final class TelephonyInfoCollectorFactory implements Factory<TelephonyInfoCollector> {
  private final Provider<TelephonyRepository> repositoryProvider;

  private final Provider<ServiceStateSignal> signalProvider;

  private final Provider<Accessor> accessorProvider;

  public TelephonyInfoCollectorFactory(Provider<TelephonyRepository> repositoryProvider, Provider<ServiceStateSignal> signalProvider, Provider<Accessor> accessorProvider) {
    this.repositoryProvider = repositoryProvider;
    this.signalProvider = signalProvider;
    this.accessorProvider = accessorProvider;
  }

  @Override
  public TelephonyInfoCollector get() {
    // Resolution follows argument order, and a failing provider stops the build.
    return newInstance(repositoryProvider.get(), signalProvider.get(), accessorProvider.get());
  }

  public static TelephonyInfoCollectorFactory create(Provider<TelephonyRepository> repositoryProvider,
      Provider<ServiceStateSignal> signalProvider, Provider<Accessor> accessorProvider) {
    return new TelephonyInfoCollectorFactory(repositoryProvider, signalProvider, accessorProvider);
  }

  public static TelephonyInfoCollector newInstance(TelephonyRepository repository, ServiceStateSignal signal,
      Accessor accessor) {
    return new TelephonyInfoCollector(repository, signal, accessor);
  }
}
