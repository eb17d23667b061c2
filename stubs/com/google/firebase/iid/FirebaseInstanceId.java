// Stands in for Firebase Instance ID: an instance id and push token made on the device once and kept in the app's private preferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.server.auditor.ssh.client.app.TermiusApplication;

import java.security.SecureRandom;

public final class FirebaseInstanceId {

    private static final String PREFS = "firebase_instance_id";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        Context context = TermiusApplication.getAppContext();
        if (context == null) {
            return Task.forException(new IllegalStateException("The application is not created"));
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        String token = prefs.getString("token", null);
        if (id == null || token == null) {
            SecureRandom random = new SecureRandom();
            id = randomString(random, 8);
            token = id + ":" + randomString(random, 105);
            prefs.edit().putString("id", id).putString("token", token).apply();
        }
        final String instanceId = id;
        final String instanceToken = token;
        return Task.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return instanceId;
            }

            @Override
            public String getToken() {
                return instanceToken;
            }
        });
    }

    private static String randomString(SecureRandom random, int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
