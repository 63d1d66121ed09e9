/*
 * LinkedHashMap in access order (the true argument), so every get moves an entry to the young end.
 * After each insertion, the least recently used entry is evicted once size exceeds
 * config.maxEntries.
 */
package com.calbelor.core;

import java.util.LinkedHashMap;
import java.util.Map;

final class LruMap extends LinkedHashMap {
    private CacheConfig config;

    LruMap(CacheConfig opts, int capacity) {
        // capacity sets only the initial table size, not the limit.
        super(capacity, 0.75f, true);
        config = opts;
    }

    @Override
    protected final boolean removeEldestEntry(Map.Entry target) {
        return size() > config.maxEntries;
    }
}
