/*
 * Dagger factory that supplies the AppDatabase. Each get() takes a Context from its provider and
 * passes it to DatabaseModule.provideDatabase. The factory keeps no built instance, so every call
 * asks the module again.
 */
package app.di3;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.rendator.rfcore.database.room.AppDatabase;

public final class AppDatabaseFactory implements Factory<AppDatabase> {
  private final DatabaseModule module;

  private final Provider<Context> contextProvider;

  public AppDatabaseFactory(DatabaseModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppDatabase get() {
    return provideAppDatabase(module, contextProvider.get());
  }

  public static AppDatabaseFactory create(DatabaseModule module, Provider<Context> contextProvider) {
    return new AppDatabaseFactory(module, contextProvider);
  }

  public static AppDatabase provideAppDatabase(DatabaseModule instance, Context context) {
    // checkNotNullFromProvides throws if the module returns null, so dependents never receive a
    // null database.
    return Preconditions.checkNotNullFromProvides(instance.provideDatabase(context));
  }
}
