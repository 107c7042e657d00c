/*
 * Dagger factory for the LocalBroadcastManager. On each get it pulls a Context from the injected
 * provider and passes it to the static AppModule method, so no module instance is needed.
 */
package app.di;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LocalBroadcastManagerFactory implements Factory<LocalBroadcastManager> {
  private final Provider<Context> contextProvider;

  public LocalBroadcastManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LocalBroadcastManager get() {
    return proxyProvideLocalBroadcastManager(contextProvider.get());
  }

  public static LocalBroadcastManagerFactory create(Provider<Context> contextProvider) {
    return new LocalBroadcastManagerFactory(contextProvider);
  }

  public static LocalBroadcastManager proxyProvideLocalBroadcastManager(Context context) {
    // getInstance returns one manager for the process, so repeated gets yield the same object. A
    // null is rejected by checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(AppModule.provideLocalBroadcastManager(context));
  }
}
