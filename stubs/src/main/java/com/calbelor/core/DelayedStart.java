/*
 * Stand-in for a class of the bundled com.calbelor.core library, which this repository lacks:
 * the start that StartupTask schedules after FaceEngine.delayMillis.
 */
package com.calbelor.core;

final class DelayedStart implements Runnable {
    private final StartupTask task;

    DelayedStart(StartupTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.engine.start(task.context, true);
    }
}
