/*
 * Stand-in for a class of the bundled com.calbelor.core library, which this repository lacks:
 * the callback that receives a posted result.
 */
package com.calbelor.core;

interface Analytics {
    void onResult(String key, String result);
}
