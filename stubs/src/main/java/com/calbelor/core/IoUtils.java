/*
 * Stand-in for a class of the bundled com.calbelor.core library, which this repository lacks:
 * stream helpers used by CacheEntry.
 */
package com.calbelor.core;

import java.io.Closeable;
import java.io.IOException;

final class IoUtils {
    private IoUtils() {}

    /** Cuts text to at most maxLength characters; null stays null. */
    static String truncate(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength);
    }

    static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // ignored
        }
    }
}
