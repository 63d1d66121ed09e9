/*
 * Holds an int value that starts at 0. The byte passed to the constructor is ignored.
 */
package com.calbelor.core;

final class Marker {
    private Marker() {}

    Marker(byte marker) {
        this();
    }

    int value;
}
