/*
 * Contract for registering ValueStores, looking one up by class and iterating over all of them.
 */
package app.di;

import live.ValueStore;

public interface Registry {
    <T> void register(ValueStore<T> valueStore);

    <T> ValueStore<T> find(Class<T> type);

    Iterable<ValueStore<?>> getAll();
}
