package com.server.auditor.ssh.client.fragments.account.auth;

import com.server.auditor.ssh.client.navigation.FeatureScreenFragment;

/**
 * The account's authentication screen, in its plainest form.
 */
public class AuthenticationScreenFragment extends FeatureScreenFragment {
}
