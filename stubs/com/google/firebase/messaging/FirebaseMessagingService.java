// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a replacement written for this
// build from its callers. (The registry serves firebase-messaging, but its AAR holds its own
// FirebaseMessaging and needs firebase-common's FirebaseApp, which stand in stubs/ as replacements.) The device's push service
// starts the app's messaging service with a message's fields as the extras of a
// "com.google.firebase.MESSAGING_EVENT" intent; the service hands them to onMessageReceived as a
// RemoteMessage, on the main thread, and stops.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction()) && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
