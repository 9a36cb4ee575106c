/*
 * Stand-in for Google's GcmListenerService (play-services-gcm, which no registry serves). Google's
 * push service, the host that delivers messages, can't be had here: whoever stands for it calls
 * onMessageReceived with a message's sender and extras.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
