/*
 * Stand-in for a class of the bundled com.calbelor.core library, which this repository lacks:
 * an event with its type byte and the source's snapshot.
 */
package com.calbelor.core;

final class Event {
    final byte type;
    final Object snapshot;

    Event(byte type, Object snapshot) {
        this.type = type;
        this.snapshot = snapshot;
    }
}
