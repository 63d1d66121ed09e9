/*
 * Holds the service monitor for the whole loop, so checkForegroundApp always runs under the lock.
 * wait releases the monitor, so other threads can lock the service, and call notifyAll, only
 * between polls. An interrupt ends the thread.
 */
package com.valrotix;

/**
 * Polls the foreground app for FaceLockService until the service is stopped. It waits on the
 * service between polls, so onDestroy's notifyAll ends the wait at once.
 */
final class CheckThread extends Thread {
    private static final long POLL_MILLIS = 250;

    final FaceLockService service;

    CheckThread(FaceLockService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        synchronized (service) {
            while (!service.stopped) {
                service.checkForegroundApp();
                try {
                    service.wait(POLL_MILLIS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
