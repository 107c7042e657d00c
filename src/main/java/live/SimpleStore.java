/*
 * Keeps only the latest added value: add stores it, then refresh reads it back and sets version 0
 * for null or 1 otherwise; count returns 0 and reset does nothing.
 */
package live;

public class SimpleStore<T> extends BaseLiveStore<T> {
    public SimpleStore(Class<T> clazz) {
        super(clazz);
    }

    @Override
    public void add(T value) throws StoreException {
        setValue(value);
        refresh();
    }

    @Override
    public void refresh() {
        // versions:
        // -1 - nothing available
        //  0 - value is null
        //  1 - non-null value
        setVersion(getValue() == null ? 0 : 1);
    }

    @Override
    public int count() {
        return 0;
    }

    @Override
    public void reset() {}
}
