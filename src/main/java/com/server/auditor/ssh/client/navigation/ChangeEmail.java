package com.server.auditor.ssh.client.navigation;

/**
 * The change-email flow's screen of FragmentNavigationContainerActivity, in its plainest form.
 */
public class ChangeEmail extends FeatureScreenFragment {
}
