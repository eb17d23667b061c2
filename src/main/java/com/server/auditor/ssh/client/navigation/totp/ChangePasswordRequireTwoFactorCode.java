package com.server.auditor.ssh.client.navigation.totp;

/**
 * The two-factor code step of the change-password flow.
 */
public class ChangePasswordRequireTwoFactorCode extends AccountChangeTwoFactorCode {
}
