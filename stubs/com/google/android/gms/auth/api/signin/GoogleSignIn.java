// Stands in for Google Sign-In (play-services-auth): the account the user picked in the chooser (SignInHubActivity) comes
// back in its result ("authAccount"), with an ID token naming its e-mail; a result with a status code
// ("googleSignInStatus") fails with it, one with neither reads as cancelled (12501).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data != null ? data.getStringExtra("authAccount") : null;
        if (email == null) {
            int status = data != null ? data.getIntExtra("googleSignInStatus", 12501) : 12501;
            return Task.forException(new ApiException(status));
        }
        return Task.forResult(new GoogleSignInAccount(email, standin.identity.IdentityPicker.idToken(email)));
    }
}
