/*
 * Value store whose persistence goes through a DatabaseManager supplied after construction.
 */
package app.di3;

import live.ValueStore;

public interface DatabaseAware<T> extends ValueStore<T> {
  void setDatabase(DatabaseManager database);
}
