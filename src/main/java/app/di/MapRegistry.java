/*
 * Keeps one ValueStore per class in a concurrent map keyed by the store's own getType().
 * Registering a second store for the same type replaces the first one.
 */
package app.di;

import j$.util.concurrent.ConcurrentHashMap;

import live.ValueStore;

public class MapRegistry implements Registry {
    private final ConcurrentHashMap<Class, ValueStore<?>> entries = new ConcurrentHashMap<>();

    @Override
    public <T> void register(ValueStore<T> valueStore) {
        entries.put(valueStore.getType(), valueStore);
    }

    @Override
    public <T> ValueStore<T> find(Class<T> type) {
        // Returns null for a type that was never registered. The cast is unchecked and depends on
        // register keying each store by its own type.
        return (ValueStore<T>) entries.get(type);
    }

    @Override
    public Iterable<ValueStore<?>> getAll() {
        return entries.values();
    }

}
