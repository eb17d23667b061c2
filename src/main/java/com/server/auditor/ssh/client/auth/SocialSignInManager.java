/*
 * Drives two sign-in flows that both end in a Firebase ID token plus the account e-mail, handed to
 * a SignInCallback. The Google flow starts in handleSignInResult with the Intent returned by the
 * client from getGoogleSignInClient. It swaps the account's ID token for a Firebase credential,
 * then reads the current user's token. The Apple flow starts in signIn, either resuming a pending
 * Firebase result or opening the provider's web sign-in, then reads the returned user's token.
 * Each step is an asynchronous Firebase task, and handleGoogleError or handleAppleError sorts
 * failures into cancel, in-progress, network and generic callbacks.
 */
package com.server.auditor.ssh.client.auth;

import android.app.Activity;
import android.content.Intent;

import com.crystalnix.terminal.utils.logging.exceptions.ExceptionLogger;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.OAuthProvider;
import com.server.auditor.ssh.client.R;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SocialSignInManager {
    public static final Companion Companion = new Companion(null);
    private final Activity activity;
    /**
     * Receives every outcome of both flows, always from inside Firebase task listeners.
     */
    private final SignInCallback callback2;
    private final FirebaseAuth firebaseAuth;
    /**
     * Built once with the email scope so the Apple user returned by Firebase can carry an e-mail,
     * which the token step needs before it reports success.
     */
    private final OAuthProvider appleProvider;

    public SocialSignInManager(Activity activity, SignInCallback callback) {
        this.activity = activity;
        this.callback2 = callback;

        FirebaseAuth auth = FirebaseAuth.getInstance();
        this.firebaseAuth = auth;

        OAuthProvider provider = OAuthProvider.newBuilder("apple.com")
                .setScopes(CollectionsKt.listOf("email"))
                .build();
        this.appleProvider = provider;
    }

    /**
     * Last step of the Google path. getIdToken(false) reuses the cached token unless it has
     * expired. The complete listener acts only on success and the failure listener handles the
     * failed case, so each failure is reported once.
     */
    private final void fetchFirebaseToken(FirebaseUser firebaseUser) {
        firebaseUser.getIdToken(false)
                .addOnCompleteListener(currentTask -> onTokenReceived(firebaseUser, this, currentTask))
                .addOnFailureListener(e -> onTokenFailure(this, e));
    }

    /**
     * A successful task still needs both a token and the user's e-mail; if either is null the
     * Google flow reports an error instead of partial credentials.
     */
    private static void onTokenReceived(FirebaseUser firebaseUser, SocialSignInManager manager, Task currentTask) {
        if (currentTask.isSuccessful()) {
            GetTokenResult tokenResult = (GetTokenResult) currentTask.getResult();
            if (tokenResult != null) {
                String token = tokenResult.getToken();
                String email = firebaseUser.getEmail();
                if (token != null && email != null) {
                    manager.callback2.onCredentialsReady(token, email);
                } else {
                    manager.callback2.onErrorMessage("Unable to get token or email");
                }
            } else {
                manager.callback2.onErrorMessage("Unable to auth with firebase");
            }
        }
    }

    private static void onTokenFailure(SocialSignInManager manager, Exception e) {
        manager.handleGoogleError(e);
    }

    // ******************      Apple sign-in     ******************

    public final void signIn() {
        // Firebase keeps a pending result while a provider sign-in is already running; attaching
        // to it avoids opening a second web sign-in, which would fail with
        // ERROR_WEB_CONTEXT_ALREADY_PRESENTED.
        Task<AuthResult> pendingResult = firebaseAuth.getPendingAuthResult();
        if (pendingResult != null) {
            pendingResult
                    .addOnSuccessListener((OnSuccessListener<AuthResult>) result -> onAppleAuthSuccess(this, result))
                    .addOnFailureListener(e -> onAppleAuthFailure(this, e));
        } else {
            //there's no pending result
            startAppleSignIn();
        }
    }

    /**
     * Same handling as onAppleSignInResult: a result without a user ends the flow with onFailure,
     * otherwise the user's token is fetched.
     */
    private static void onAppleAuthSuccess(SocialSignInManager manager, AuthResult result) {
        FirebaseUser user = result.getUser();
        if (user != null) {
            manager.fetchTokenForUser(user);
        } else {
            manager.callback2.onFailure("Unable to auth with firebase");
        }
    }

    private static void onAppleAuthFailure(SocialSignInManager manager, Exception e) {
        manager.handleAppleError(e);
    }

    private void startAppleSignIn() {
        // Opens the provider's sign-in in a web context over the given activity; its outcome
        // arrives on the two listeners below.
        firebaseAuth.startActivityForSignInWithProvider(activity, appleProvider)
                .addOnSuccessListener(result -> onAppleSignInResult(this, result))
                .addOnFailureListener(e -> onAppleSignInFailure(this, e));
    }

    private static void onAppleSignInResult(SocialSignInManager manager, AuthResult result) {
        FirebaseUser user = result.getUser();
        if (user != null) {
            manager.fetchTokenForUser(user);
        } else {
            manager.callback2.onFailure("Unable to auth with firebase");
        }
    }

    private static void onAppleSignInFailure(SocialSignInManager manager, Exception e) {
        manager.handleAppleError(e);
    }

    /**
     * Apple counterpart of fetchFirebaseToken, with the same token and e-mail checks, but it
     * reports through onTokenAndEmail and onFailure.
     */
    private void fetchTokenForUser(FirebaseUser firebaseUser) {
        firebaseUser.getIdToken(false)
                .addOnCompleteListener(currentTask -> onUserTokenReceived(firebaseUser, this, currentTask))
                .addOnFailureListener(e -> onUserTokenFailure(this, e));
    }

    private static void onUserTokenReceived(FirebaseUser firebaseUser, SocialSignInManager manager, Task currentTask) {
        if (currentTask.isSuccessful()) {
            GetTokenResult tokenResult = (GetTokenResult) currentTask.getResult();
            if (tokenResult != null) {
                String token = tokenResult.getToken();
                String email = firebaseUser.getEmail();
                if (token != null && email != null) {
                    manager.callback2.onTokenAndEmail(token, email);
                } else {
                    manager.callback2.onFailure("Unable to get token or email");
                }
            } else {
                manager.callback2.onFailure("Unable to auth with firebase");
            }
        }
    }

    private static void onUserTokenFailure(SocialSignInManager manager, Exception e) {
        manager.handleAppleError(e);
    }

    /**
     * Network errors are checked first. Firebase auth errors are sorted by their string code: a
     * user or web-context cancel maps to onUserCancelled, an already presented web context to
     * onAlreadyInProgress, and any other code is logged as a generic failure. Other exceptions are
     * logged too.
     */
    private void handleAppleError(Exception e) {
        if (e instanceof com.google.firebase.FirebaseNetworkException) {
            callback2.onNetworkError();
        } else if (e instanceof FirebaseAuthException) {
            switch (((FirebaseAuthException) e).getErrorCode()) {
                case "ERROR_USER_CANCELLED":
                case "ERROR_WEB_CONTEXT_CANCELED":
                    callback2.onUserCancelled();
                    break;
                case "ERROR_WEB_CONTEXT_ALREADY_PRESENTED":
                    callback2.onAlreadyInProgress("Sign-in is already in progress!");
                    break;
                default:
                    ExceptionLogger.log(e);
                    callback2.onFailure("Cannot use Apple Sign-In");
                    break;
            }

        } else {
            ExceptionLogger.log(e);
            callback2.onFailure("Unable to auth with firebase");
        }
    }

    // ******************      Google sign-in     ******************

    public void handleSignInResult(Intent data) {
        // getResult(ApiException.class) throws the sign-in ApiException itself rather than a
        // wrapper, so handleGoogleError gets a status code it can sort; any other exception
        // reaches the same handler.
        try {
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data)
                    .getResult(ApiException.class);
            if (account != null) {
                firebaseSignInWithGoogle(account);
            } else {
                callback2.onErrorMessage("Cannot use Google Sign-In");
            }
        } catch (Exception e) {
            handleGoogleError(e);
        }
    }

    private void firebaseSignInWithGoogle(GoogleSignInAccount acct) {
        // The account's ID token is present only because getGoogleSignInClient asked for it with
        // requestIdToken; null is passed for the access token.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(task -> onGoogleFirebaseResult(this, task))
                .addOnFailureListener(e -> onGoogleFirebaseFailure(this, e));
    }

    private static void onGoogleFirebaseResult(SocialSignInManager manager, Task task) {
        if (task.isSuccessful()) {
            // On success the user is read from FirebaseAuth, not from the task result; a failed
            // task is left to onGoogleFirebaseFailure.
            FirebaseUser user = manager.firebaseAuth.getCurrentUser();
            if (user != null) {
                manager.fetchFirebaseToken(user);
            } else {
                manager.callback2.onErrorMessage("Cannot use Google Sign-In");
            }
        }
    }

    private static void onGoogleFirebaseFailure(SocialSignInManager manager, Exception e) {
        manager.handleGoogleError(e);
    }

    /**
     * Clears only the Firebase session held by firebaseAuth.
     */
    public void signOut() {
        firebaseAuth.signOut();
    }

    /**
     * ApiException codes: 12500 is logged and shown with the library's text for that code, 12501
     * goes to onUserCancelled, 12502 to onAlreadyInProgress, and any other code to a logged
     * generic error.
     */
    private void handleGoogleError(Exception e) {
        if (e instanceof ApiException) {
            ApiException apiEx = (ApiException) e;
            int statusCode = apiEx.getStatusCode();

            switch (statusCode) {
                case 12500:
                    ExceptionLogger.log(e);
                    String message = GoogleSignInStatusCodes.getStatusCodeString(apiEx.getStatusCode());
                    this.callback2.onErrorMessage(message);
                    break;
                case 12501:
                    callback2.onUserCancelled();
                    break;
                case 12502:
                    callback2.onAlreadyInProgress("Sign-in is already in progress!");
                    break;
                default:
                    ExceptionLogger.log(e);
                    callback2.onErrorMessage("Cannot use Google Sign-In");
                    break;
            }
        } else if (e instanceof com.google.firebase.FirebaseNetworkException) {
            callback2.onNetworkError();
        } else if (e instanceof com.google.firebase.FirebaseException) {
            ExceptionLogger.log(e);
            callback2.onErrorMessage("Unable to auth with firebase");
        } else {
            ExceptionLogger.log(e);
            callback2.onFailure("Cannot use Google Sign-In");
        }
    }

    /**
     * Builds a new client on each call. requestIdToken with the web client id from resources makes
     * the account's ID token available to firebaseSignInWithGoogle, and requestEmail adds the
     * e-mail to the account.
     */
    public final GoogleSignInClient getGoogleSignInClient() {
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        GoogleSignInClient client = GoogleSignIn.getClient(activity, googleSignInOptions);
        return client;
    }

    /**
     * Has no members; the marker constructor only calls the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Google results arrive through onCredentialsReady and onErrorMessage, and Apple results
     * through onTokenAndEmail and onFailure. The cancel, in-progress and network callbacks are
     * shared, and the last branch of handleGoogleError also uses onFailure.
     */
    public interface SignInCallback {
        // Google sign-in produced a Firebase ID token and e-mail
        void onCredentialsReady(String token, String email);

        void onErrorMessage(String message);

        void onAlreadyInProgress(String message);

        void onUserCancelled();

        void onNetworkError();

        // Apple sign-in produced a Firebase ID token and e-mail
        void onTokenAndEmail(String token, String email);

        void onFailure(String message);
    }
}
