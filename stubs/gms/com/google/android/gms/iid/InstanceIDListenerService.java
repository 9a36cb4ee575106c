/*
 * Stand-in for Google's InstanceIDListenerService (play-services-iid, which no registry serves).
 * Google's push service can't be had here: whoever stands for it calls onTokenRefresh when this
 * install's token changes.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
