// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessaging. Plain
// stand-in: no Google Play services and no network. getToken fails with SERVICE_NOT_AVAILABLE
// unless a test set a token with setStandInToken.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static volatile String standInToken;

    private FirebaseMessaging() {
    }

    /** For tests: the token getToken hands out from now on (null for none). */
    public static void setStandInToken(String token) {
        standInToken = token;
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        String token = standInToken;
        if (token != null) {
            return Tasks.forResult(token);
        }
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
