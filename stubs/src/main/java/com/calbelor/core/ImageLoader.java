/*
 * Stand-in for a class of the bundled com.calbelor.core library, which this repository lacks:
 * the loader whose results ResultPoster posts, and the text shown while content is missing.
 */
package com.calbelor.core;

import java.util.Map;

final class ImageLoader {
    static String placeholderText = "Loading…";

    private final Map<String, String> results;

    ImageLoader(Map<String, String> results) {
        this.results = results;
    }

    /** The stored result for key, or null when there is none. */
    String loadResult(String key) {
        return results.get(key);
    }
}
