package com.server.auditor.ssh.client.fragments.userprofile;

/**
 * Injects the profile screen from its activity component before onCreate.
 */
public interface UserProfileActivityInjector {
    void injectUserProfileActivity(UserProfileActivity activity);
}
