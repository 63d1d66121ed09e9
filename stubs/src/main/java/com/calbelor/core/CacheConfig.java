/*
 * Stand-in for a class of the bundled com.calbelor.core library, which this repository lacks:
 * the cache settings that LruMap reads.
 */
package com.calbelor.core;

final class CacheConfig {
    int maxEntries;

    CacheConfig(int maxEntries) {
        this.maxEntries = maxEntries;
    }
}
