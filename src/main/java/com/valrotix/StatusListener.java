/*
 * Callback interface taking a single integer status value.
 */
package com.valrotix;

public interface StatusListener {

    void onStatus(int status);
}
