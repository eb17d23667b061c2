// Stands in for Firebase Auth's provider sign-in page (Apple): the e-mail the user picks signs in through the provider,
// a cancel ends the sign-in as cancelled.
package com.google.firebase.auth.internal;

import com.google.firebase.auth.FirebaseAuth;

import standin.identity.IdentityPicker;

public class GenericIdpActivity extends IdentityPicker {

    @Override
    protected void onPicked(String email) {
        FirebaseAuth.getInstance().finishProviderSignIn(idToken(email), null);
    }

    @Override
    protected void onCancelled(boolean alreadyShowing) {
        if (!alreadyShowing) {
            FirebaseAuth.getInstance().finishProviderSignIn(null, "ERROR_WEB_CONTEXT_CANCELED");
        }
    }
}
