/*
 * A bare Service whose onBind returns null, so an attempt to bind to it gets no binder.
 */
package com.bridetor.colorcallscreen.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service that the call screen starts below API 23; nothing binds to it or asks more of it. */
public class PhoneStateService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
