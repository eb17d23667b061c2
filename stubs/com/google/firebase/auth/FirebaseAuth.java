// Stands in for Firebase Auth: an ID token signs in the user its e-mail names, and that user's token is the same ID
// token. A provider sign-in (Apple) opens the provider's page (GenericIdpActivity), where the user picks the account or
// cancels; a second one while the page shows fails as already presented.
package com.google.firebase.auth;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;
    private TaskCompletionSource<AuthResult> providerSignIn;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    public synchronized Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        if (providerSignIn != null) {
            return Task.forException(new FirebaseAuthException("ERROR_WEB_CONTEXT_ALREADY_PRESENTED", "A sign-in page is open"));
        }
        providerSignIn = new TaskCompletionSource<>();
        activity.startActivity(new Intent(activity, com.google.firebase.auth.internal.GenericIdpActivity.class));
        return providerSignIn.getTask();
    }

    /** The provider's page ended: signed in with the account's ID token, or failed with the error code. */
    public void finishProviderSignIn(String idToken, String errorCode) {
        TaskCompletionSource<AuthResult> signIn;
        synchronized (this) {
            signIn = providerSignIn;
            providerSignIn = null;
        }
        if (signIn == null) {
            return;
        }
        Task<AuthResult> result = idToken != null ? signInWithCredential(new AuthCredential(idToken))
                : Task.forException(new FirebaseAuthException(errorCode, "The sign-in page was closed"));
        if (result.getException() != null) {
            signIn.setException(result.getException());
        } else {
            signIn.setResult(result.getResult());
        }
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
