/*
 * Dagger factory for DatabaseManager. It builds a new instance from the provided Context on every
 * get() call and keeps nothing between calls.
 */
package app.di3;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DatabaseManagerFactory implements Factory<DatabaseManager> {
  private final Provider<Context> contextProvider;

  public DatabaseManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DatabaseManager get() {
    return provideDatabaseManager(contextProvider.get());
  }

  public static DatabaseManagerFactory create(Provider<Context> contextProvider) {
    return new DatabaseManagerFactory(contextProvider);
  }

  /**
   * A direct constructor call, so no database access happens here.
   */
  public static DatabaseManager provideDatabaseManager(Context context) {
    return new DatabaseManager(context);
  }
}
