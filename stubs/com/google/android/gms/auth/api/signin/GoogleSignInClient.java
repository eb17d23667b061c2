// Stands in for Google Sign-In's client: the intent that opens the account chooser, and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private final android.content.Context context;

    GoogleSignInClient(android.content.Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .setClassName(context, "com.google.android.gms.auth.api.signin.internal.SignInHubActivity");
    }

    public Task<Void> signOut() {
        return Task.forResult(null);
    }
}
