/*
 * Stores the start count and the version code in final fields that the constructor sets once.
 */
package com.valrotix;

/**
 * The watcher thread that FaceLockService.startWatcher starts once per process. Its callers hand
 * it only the start count and the version code; they imply no work beyond that.
 */
final class WatcherThread extends Thread {
    final int startCount;
    final int versionCode;

    WatcherThread(int startCount, int versionCode) {
        this.startCount = startCount;
        this.versionCode = versionCode;
    }
}
