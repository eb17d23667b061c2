// Stands in for Firebase Auth's OAuth provider (Apple): its id and scopes.
package com.google.firebase.auth;

import java.util.List;

public class OAuthProvider {

    private OAuthProvider() {
    }

    public static Builder newBuilder(String providerId) {
        return new Builder();
    }

    public static class Builder {
        public Builder setScopes(List<String> scopes) {
            return this;
        }

        public OAuthProvider build() {
            return new OAuthProvider();
        }
    }
}
