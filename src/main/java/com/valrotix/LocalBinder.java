/*
 * Binder that carries the FaceLockService instance given to its constructor.
 */
package com.valrotix;

import android.os.Binder;

public final class LocalBinder extends Binder {
    final FaceLockService service;

    public LocalBinder(FaceLockService service) {
        this.service = service;
    }
}
