package com.server.auditor.ssh.client.navigation.totp;

/**
 * The two-factor code step of the change-email flow.
 */
public class ChangeEmailRequireTwoFactorCode extends AccountChangeTwoFactorCode {
}
