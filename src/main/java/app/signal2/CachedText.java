/*
 * Resolves text through one static map that every instance shares. store records a key as the
 * reading and maps it to a value, and the value then resolves that key through the map.
 */
package app.signal2;

import j$.util.concurrent.ConcurrentHashMap;

import java.util.concurrent.ConcurrentMap;

public class CachedText extends Measurement2<String, String> {

    private static final ConcurrentMap<String, String> CACHE = new ConcurrentHashMap<>();

    public CachedText(String label) {
        super(label, null);
    }

    @Override
    protected boolean isOutOfRange(String rawMeasured) {
        return rawMeasured == null || rawMeasured.isEmpty() ;
    }

    public void store(String key, String value) {
        if(!isOutOfRange(key) && ! isOutOfRange(value)) {

            // putIfAbsent keeps the first value stored for a key and ignores any later value for
            // it.
            CACHE.putIfAbsent(key, value);
        }

        // This runs even when nothing was stored, so a null or empty key leaves the measurement
        // invalid.
        setRaw(key);
    }

    @Override
    protected String convert(String rawMeasured) {

        if(isInvalid()){

            return null;
        }

        return resolve(rawMeasured);
    }

    public static String resolve(String cacheKey) {

        if(cacheKey == null){

            return null;
        }

        String resolved = CACHE.get(cacheKey);

        // An unknown key resolves to itself: resolve("x") returns "x" until a store("x", ...) call
        // with a non-empty value adds an entry.
        return (resolved == null) ? cacheKey : resolved;
    }
}
