package com.server.auditor.ssh.client.fragments.userprofile;

/**
 * The profile screen's entry point on its activity component; nothing is read through it.
 */
public interface UserProfileEntryPoint {
}
