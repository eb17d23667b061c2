// Stands in for Firebase Auth: a Google ID token signs in the user its e-mail names, and that user's token is the same
// ID token; a provider sign-in (Apple) needs a browser flow this device lacks and ends as cancelled.
package com.google.firebase.auth;

import android.app.Activity;
import android.util.Base64;

import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        return Task.forException(new FirebaseAuthException("ERROR_WEB_CONTEXT_CANCELED", "No browser for the sign-in"));
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String[] parts = credential.idToken.split("\\.", -1);
            String payload = new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8);
            currentUser = new FirebaseUser(new JSONObject(payload).getString("email"), credential.idToken);
            return Task.forResult(new AuthResult(currentUser));
        } catch (JSONException | RuntimeException e) {
            return Task.forException(new FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The ID token is malformed"));
        }
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
