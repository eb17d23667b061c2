package com.server.auditor.ssh.client.navigation;

/**
 * The change-password flow's screen of FragmentNavigationContainerActivity, in its plainest form.
 */
public class ChangePassword extends FeatureScreenFragment {
}
