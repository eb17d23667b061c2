package com.server.auditor.ssh.client.help;

/**
 * Opens the help pages (licences, product board) on the screen that registered itself.
 */
public interface HelpDeskNavigation {

    void createMainView(View2 view);

    void showLicensesPage();

    void showProductBoardPage(String uri);

    interface View2 {
        void showLicensesPage();

        void showProductBoardPage(String url);
    }
}
