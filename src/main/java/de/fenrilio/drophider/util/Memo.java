/*
 * get checks the cache and calls the supplied function only on a miss; clear empties the cache.
 */
package de.fenrilio.drophider.util;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.function.Function;

/** Einfacher Memoizer mit schwachen Schlüsseln; merkt sich auch null-Ergebnisse. */
public final class Memo<K, V> {
    /**
     * Stored in place of null results because a Guava cache rejects null values; get maps it back
     * to null.
     */
    private static final Object NULL = new Object();
    private final Cache<K, Object> cache;

    public Memo(int maxSize) {
        // Weak keys make the cache compare keys by identity, not by equals.
        this.cache = CacheBuilder.newBuilder().weakKeys().maximumSize(maxSize).build();
    }

    @SuppressWarnings("unchecked")
    public V get(K key, Function<K, V> compute) {
        Object v = cache.getIfPresent(key);
        // On a miss, the function's result is stored before it is returned, so later calls skip
        // the computation.
        if (v == null) {
            V fresh = compute.apply(key);
            cache.put(key, fresh == null ? NULL : fresh);
            return fresh;
        }
        return v == NULL ? null : (V) v;
    }

    public void clear() { cache.invalidateAll(); }
}
