package com.server.auditor.ssh.client.navigation.totp;

import com.server.auditor.ssh.client.navigation.FeatureScreenFragment;

/**
 * The two-factor code step of the change-email flow, in its plainest form.
 */
public class ChangeEmailRequireTwoFactorCode extends FeatureScreenFragment {
}
