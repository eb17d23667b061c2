package com.server.auditor.ssh.client.fragments.keychain;

import com.server.auditor.ssh.client.models.Identity;

/**
 * Posted on the event bus when the identity editor saves an identity.
 */
public class IdentitySavedEvent {

    private final Identity identity;

    public IdentitySavedEvent(Identity identity) {
        this.identity = identity;
    }

    public Identity getIdentity() {
        return identity;
    }
}
