/*
 * Forwards help desk navigation to the stored activity view. createMainView must run first, since
 * activityView starts null and each show call uses it directly.
 */
package com.server.auditor.ssh.client.help;

import androidx.lifecycle.ViewModel;

public final class HelpDeskNavigationModel extends ViewModel implements HelpDeskNavigation {

    private HelpDeskNavigation.View activityView;

    @Override
    public void showLicensesPage() {
        activityView.showLicensesPage();
    }

    @Override
    public void createMainView(View view) {
        activityView = view;
    }

    @Override
    public void showProductBoardPage(String uri) {
        activityView.showProductBoardPage(uri);
    }
}
