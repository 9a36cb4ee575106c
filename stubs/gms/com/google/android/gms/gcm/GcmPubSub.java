/*
 * Stand-in for Google's GcmPubSub (play-services-gcm, which no registry serves). Google's push
 * service can't be had here: a subscription is recorded on the device, in the "gcm_pubsub"
 * preferences, under the token that asked for it.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class GcmPubSub {

    private final SharedPreferences subscriptions;

    private GcmPubSub(Context context) {
        subscriptions = context.getSharedPreferences("gcm_pubsub", Context.MODE_PRIVATE);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context.getApplicationContext());
    }

    /**
     * Records topic for token; a topic not under /topics/ is refused.
     */
    public void subscribe(String token, String topic, Bundle extras) throws IOException {
        if (topic == null || !topic.matches("/topics/[a-zA-Z0-9-_.~%]+")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        Set<String> topics = new HashSet<>(subscriptions.getStringSet(token, new HashSet<String>()));
        topics.add(topic);
        subscriptions.edit().putStringSet(token, topics).apply();
    }
}
