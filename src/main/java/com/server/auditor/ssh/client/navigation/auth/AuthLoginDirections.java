/*
 * Builds the navigation actions that leave the login screen, as NavDirections objects handed to
 * the navigation controller. The three static factories return either an ActionOnlyNavDirections
 * that carries only an action id, or one of the two nested action classes that also carry
 * arguments. Each nested class keeps its arguments in a private map, filled once in its private
 * constructor. getArguments copies the map into a Bundle under the same keys that the getters
 * read. equals, hashCode and toString are all derived from those stored arguments plus the action
 * id.
 */
package com.server.auditor.ssh.client.navigation.auth;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel;

import java.io.Serializable;
import java.util.HashMap;

public class AuthLoginDirections {
    /**
     * Both strings are required; a null email or encodedPasswordHex makes the constructor throw
     * IllegalArgumentException here, at the call site, rather than when the destination reads its
     * arguments.
     */
    public static ActionLoginToTwoFactorCode actionLoginToLoginRequireTwoFactorCode(String email, String encodedPasswordHex) {
        return new ActionLoginToTwoFactorCode(email, encodedPasswordHex);
    }

    /**
     * Carries no arguments, so a plain ActionOnlyNavDirections is enough and no custom class is
     * needed.
     */
    public static NavDirections actionLoginToSingleSignOnFlow() {
        return new ActionOnlyNavDirections(R.id.action_login_to_single_sign_on_flow);
    }

    /**
     * Passes the whole AuthResponseModel to the team setup destination; a null model is rejected
     * by the constructor.
     */
    public static ActionLoginToTeamSetupRequest actionLoginToTeamSetupRequest(AuthResponseModel authResponseModel) {
        return new ActionLoginToTeamSetupRequest(authResponseModel);
    }

    /**
     * Only this class's factory can create it, because its constructor is private; there is no
     * public setter, so the argument map is fixed after construction.
     */
    public static class ActionLoginToTwoFactorCode implements NavDirections {
        /**
         * Raw map from argument name to value; the keys must match the Bundle keys used in
         * getArguments and the lookups in the getters.
         */
        private final HashMap arguments = new HashMap();

        /**
         * The null checks run before each put, so a rejected email leaves nothing stored and the
         * object is never returned half-built.
         */
        private ActionLoginToTwoFactorCode(String email, String encodedPasswordHex) {
            if (email == null) {
                throw new IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("email", email);
            if (encodedPasswordHex == null) {
                throw new IllegalArgumentException("Argument \"encodedPasswordHex\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("encodedPasswordHex", encodedPasswordHex);
        }

        @Override
        public Bundle getArguments() {
            Bundle __outBundle = new Bundle();
            if (this.arguments.containsKey("email")) {
                __outBundle.putString("email", (String) this.arguments.get("email"));
            }
            if (this.arguments.containsKey("encodedPasswordHex")) {
                __outBundle.putString("encodedPasswordHex", (String) this.arguments.get("encodedPasswordHex"));
            }
            // Nothing in this class stores firebaseToken, so the else branch applies and the
            // Bundle gets an empty string; getFirebaseToken reads the map instead and returns null
            // for the same object.
            if (this.arguments.containsKey("firebaseToken")) {
                __outBundle.putString("firebaseToken", (String) this.arguments.get("firebaseToken"));
            } else {
                __outBundle.putString("firebaseToken", "");
            }
            return __outBundle;
        }

        @Override
        public int getActionId() {
            return R.id.action_login_to_loginRequireTwoFactorCode;
        }

        public String getEmail() {
            return (String) this.arguments.get("email");
        }

        public String getEncodedPasswordHex() {
            return (String) this.arguments.get("encodedPasswordHex");
        }

        public String getFirebaseToken() {
            return (String) this.arguments.get("firebaseToken");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            // Compares exact classes rather than using instanceof, so only another
            // ActionLoginToTwoFactorCode can be equal.
            if (object == null || ActionLoginToTwoFactorCode.class != object.getClass()) {
                return false;
            }
            ActionLoginToTwoFactorCode that = (ActionLoginToTwoFactorCode) object;
            // Presence of each key is compared before its value, so an absent key and a key stored
            // with a null value count as different.
            if (this.arguments.containsKey("email") != that.arguments.containsKey("email")) {
                return false;
            }
            if (getEmail() != null ? !getEmail().equals(that.getEmail()) : that.getEmail() != null) {
                return false;
            }
            if (this.arguments.containsKey("encodedPasswordHex") != that.arguments.containsKey("encodedPasswordHex")) {
                return false;
            }
            if (getEncodedPasswordHex() != null ? !getEncodedPasswordHex().equals(that.getEncodedPasswordHex()) : that.getEncodedPasswordHex() != null) {
                return false;
            }
            if (this.arguments.containsKey("firebaseToken") != that.arguments.containsKey("firebaseToken")) {
                return false;
            }
            if (getFirebaseToken() != null ? !getFirebaseToken().equals(that.getFirebaseToken()) : that.getFirebaseToken() != null) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Folds the three string hashes with factor 31, treating null as 0, then adds the
            // action id. For example, with all three values null the result is 31*(31*(31*31)) =
            // 923521 plus the action id.
            return (31 * ((31 * (31 * ((getEmail() != null ? getEmail().hashCode() : 0) + 31) + (getEncodedPasswordHex() != null ? getEncodedPasswordHex().hashCode() : 0))) + (getFirebaseToken() != null ? getFirebaseToken().hashCode() : 0))) + getActionId();
        }

        @Override
        public String toString() {
            return "ActionLoginToLoginRequireTwoFactorCode(actionId=" + getActionId() + "){email=" + getEmail() + ", encodedPasswordHex=" + getEncodedPasswordHex() + ", firebaseToken=" + getFirebaseToken() + "}";
        }
    }

    public static class ActionLoginToTeamSetupRequest implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionLoginToTeamSetupRequest(AuthResponseModel authResponseModel) {
            if (authResponseModel == null) {
                throw new IllegalArgumentException("Argument \"authResponseModel\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("authResponseModel", authResponseModel);
        }

        @Override
        public Bundle getArguments() {
            Bundle __outBundle = new Bundle();
            if (this.arguments.containsKey("authResponseModel")) {
                AuthResponseModel authResponseModel = (AuthResponseModel) this.arguments.get("authResponseModel");
                // The branch depends on the declared type AuthResponseModel, not on the runtime
                // object, so the same branch is taken on every call. A null value also takes the
                // Parcelable branch, because Parcelable.class.cast(null) returns null.
                if (Parcelable.class.isAssignableFrom(AuthResponseModel.class) || authResponseModel == null) {
                    __outBundle.putParcelable("authResponseModel", (Parcelable) Parcelable.class.cast(authResponseModel));
                } else if (Serializable.class.isAssignableFrom(AuthResponseModel.class)) {
                    __outBundle.putSerializable("authResponseModel", (Serializable) Serializable.class.cast(authResponseModel));
                } else {
                    // Thrown only when getArguments is called, not when the action is built, if
                    // AuthResponseModel is neither Parcelable nor Serializable.
                    throw new UnsupportedOperationException(AuthResponseModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return __outBundle;
        }

        @Override
        public int getActionId() {
            return R.id.action_login_to_teamSetupRequest;
        }

        public AuthResponseModel getAuthResponseModel() {
            return (AuthResponseModel) this.arguments.get("authResponseModel");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || ActionLoginToTeamSetupRequest.class != object.getClass()) {
                return false;
            }
            ActionLoginToTeamSetupRequest that = (ActionLoginToTeamSetupRequest) object;
            if (this.arguments.containsKey("authResponseModel") != that.arguments.containsKey("authResponseModel")) {
                return false;
            }
            if (getAuthResponseModel() != null ? !getAuthResponseModel().equals(that.getAuthResponseModel()) : that.getAuthResponseModel() != null) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // With a null model the result is 31*31 = 961 plus the action id; otherwise the
            // model's own hashCode is added before the final multiply.
            return (31 * ((31 * 1) + (getAuthResponseModel() != null ? getAuthResponseModel().hashCode() : 0))) + getActionId();
        }

        @Override
        public String toString() {
            return "ActionLoginToTeamSetupRequest(actionId=" + getActionId() + "){authResponseModel=" + getAuthResponseModel() + "}";
        }
    }
}
