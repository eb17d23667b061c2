// Stands in for Google Sign-In (play-services-auth): the account the user picked comes back in the picker's result
// ("authAccount"), with an ID token naming its e-mail; a result without one reads as cancelled (12501).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data != null ? data.getStringExtra("authAccount") : null;
        if (email == null) {
            return Task.forException(new ApiException(12501));
        }
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        String header = Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags);
        String payload = Base64.encodeToString(("{\"email\":\"" + email + "\"}").getBytes(StandardCharsets.UTF_8), flags);
        return Task.forResult(new GoogleSignInAccount(email, header + "." + payload + "."));
    }
}
