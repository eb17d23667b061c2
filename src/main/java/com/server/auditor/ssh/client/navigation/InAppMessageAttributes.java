/*
 * An immutable pair of an integer id and a non-null username, with value-based equality, hashing
 * and text form.
 */
package com.server.auditor.ssh.client.navigation;

import kotlin.jvm.internal.Intrinsics;

public final class InAppMessageAttributes {
    private final int id;
    private final String username;

    public InAppMessageAttributes(int id, String username) {
        Intrinsics.checkNotNullParameter(username, "username");
        this.id = id;
        this.username = username;
    }

    public final int getId() {
        return this.id;
    }

    public final String getUsername() {
        return this.username;
    }

    @Override
    public boolean equals(Object other) {

        if (this == other) return true;
        else if (!(other instanceof InAppMessageAttributes)) return false;
        InAppMessageAttributes attributes = (InAppMessageAttributes)other;
        if (this.id != attributes.id) return false;
        else if (!Intrinsics.areEqual(this.username, attributes.username)) return false;
        return true;

    }

    @Override
    public int hashCode() {
        // username cannot be null here because the constructor rejects it. For id 2 and username
        // "a" (hash 97) the result is 2*31+97 = 159.
        return this.id * 31 + this.username.hashCode();
    }

    @Override
    public String toString() {
        return "InAppMessageAttributes(id=" + this.id + ", username=" + this.username + ")";
    }
}
