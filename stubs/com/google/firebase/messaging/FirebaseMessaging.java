// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (not served here): a replacement
// written for this build from its callers. No push service is reached: the registration token is
// made on this device (random, kept in shared preferences until FirebaseInstanceId deletes it) and
// handed out through a completed play-services Task, as the code expects.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public final class FirebaseMessaging {

    /** Shared preferences that hold the token; FirebaseInstanceId clears them. */
    public static final String TOKEN_STORE = "firebase_messaging";

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        SharedPreferences store = context.getSharedPreferences(TOKEN_STORE, Context.MODE_PRIVATE);
        String token = store.getString("token", null);
        if (token == null) {
            byte[] random = new byte[24];
            new SecureRandom().nextBytes(random);
            StringBuilder hex = new StringBuilder();
            for (byte b : random) {
                hex.append(String.format("%02x", b));
            }
            token = hex.toString();
            store.edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }
}
