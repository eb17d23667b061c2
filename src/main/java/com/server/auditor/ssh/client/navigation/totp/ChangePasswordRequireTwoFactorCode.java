package com.server.auditor.ssh.client.navigation.totp;

import com.server.auditor.ssh.client.navigation.FeatureScreenFragment;

/**
 * The two-factor code step of the change-password flow, in its plainest form.
 */
public class ChangePasswordRequireTwoFactorCode extends FeatureScreenFragment {
}
