/*
 * Stand-in for a class of the bundled com.calbelor.core library, which this repository lacks:
 * the base of the records read from disk (DiskRecord).
 */
package com.calbelor.core;

abstract class BaseRecord {
}
