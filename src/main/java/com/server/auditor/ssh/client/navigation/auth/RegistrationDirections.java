/*
 * Builds the navigation actions that leave the registration screen. Two of them carry no arguments
 * and use ActionOnlyNavDirections. The action to login has optional email and featureType
 * arguments, set through chained setters. Its getArguments fills in defaults for any argument that
 * was never set.
 */
package com.server.auditor.ssh.client.navigation.auth;

import android.os.Bundle;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

import java.util.HashMap;

public class RegistrationDirections {
    public static NavDirections actionRegistrationToTrialSetupRequest() {
        return new ActionOnlyNavDirections(R.id.action_registration_to_trialSetupRequest);
    }

    public static NavDirections actionRegistrationToSingleSignOnFlow() {
        return new ActionOnlyNavDirections(R.id.action_registration_to_single_sign_on_flow);
    }

    /**
     * Returns an action with no arguments stored; call setEmail and setFeatureType on the result
     * to add them before navigating.
     */
    public static ActionRegistrationToLogin actionRegistrationToLogin() {
        return new ActionRegistrationToLogin();
    }

    public static class ActionRegistrationToLogin implements NavDirections {
        private final HashMap arguments = new HashMap();

        /**
         * Starts with an empty argument map, which is why every read in this class has a default
         * path.
         */
        private ActionRegistrationToLogin() {
        }

        /**
         * Returns this, so calls can be chained. A null email is refused rather than stored, so a
         * stored email is never null.
         */
        public ActionRegistrationToLogin setEmail(String email) {
            if (email == null) {
                throw new IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("email", email);
            return this;
        }

        /**
         * The int is boxed into the map; getFeatureType and getArguments unbox it again.
         */
        public ActionRegistrationToLogin setFeatureType(int featureType) {
            this.arguments.put("featureType", Integer.valueOf(featureType));
            return this;
        }

        @Override
        public Bundle getArguments() {
            Bundle __outBundle = new Bundle();
            if (this.arguments.containsKey("email")) {
                __outBundle.putString("email", (String) this.arguments.get("email"));
            } else {
                // Unlike getEmail, which returns null when no email was set, the Bundle always
                // carries an email string, empty by default.
                __outBundle.putString("email", "");
            }
            if (this.arguments.containsKey("featureType")) {
                __outBundle.putInt("featureType", ((Integer) this.arguments.get("featureType")).intValue());
            } else {
                // 109 is the default used both here and in getFeatureType, so the Bundle and the
                // getter agree when no featureType was set.
                __outBundle.putInt("featureType", 109);
            }
            return __outBundle;
        }

        @Override
        public int getActionId() {
            return R.id.action_registration_to_login;
        }

        public String getEmail() {
            return (String) this.arguments.get("email");
        }

        public int getFeatureType() {
            // Reads the same default as getArguments, so it never returns null and needs no boxing
            // for the caller.
            return this.arguments.containsKey("featureType") ? ((Integer) this.arguments.get("featureType")).intValue() : 109;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || ActionRegistrationToLogin.class != object.getClass()) {
                return false;
            }
            ActionRegistrationToLogin that = (ActionRegistrationToLogin) object;
            if (this.arguments.containsKey("email") != that.arguments.containsKey("email")) {
                return false;
            }
            if (getEmail() != null ? !getEmail().equals(that.getEmail()) : that.getEmail() != null) {
                return false;
            }
            // Because presence is compared first, an action whose featureType was set to 109
            // explicitly is not equal to one left at the default, even though getFeatureType
            // returns 109 for both.
            if (this.arguments.containsKey("featureType") != that.arguments.containsKey("featureType")) {
                return false;
            }
            if (getFeatureType() != that.getFeatureType()) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // With no email and the default featureType: 31*(31*31 + 109) = 31*1070 = 33170, plus
            // the action id.
            return (31 * ((31 * ((31 * 1) + (getEmail() != null ? getEmail().hashCode() : 0))) + getFeatureType())) + getActionId();
        }

        @Override
        public String toString() {
            return "ActionRegistrationToLogin(actionId=" + getActionId() + "){email=" + getEmail() + ", featureType=" + getFeatureType() + "}";
        }
    }
}
