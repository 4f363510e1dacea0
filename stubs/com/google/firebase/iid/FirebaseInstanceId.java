// Stand-in for Firebase's FirebaseInstanceId (not served here): a replacement written for this
// build from its callers. Deleting the instance id drops the registration token that the stand-in
// FirebaseMessaging keeps, so the next getToken() makes a new one.
package com.google.firebase.iid;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public void deleteInstanceId() throws IOException {
        FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences(FirebaseMessaging.TOKEN_STORE, Context.MODE_PRIVATE)
                .edit().clear().commit();
    }
}
