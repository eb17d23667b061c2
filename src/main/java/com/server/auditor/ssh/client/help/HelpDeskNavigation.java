package com.server.auditor.ssh.client.help;

/**
 * Opens the help pages (licences, product board) on the screen that registered itself.
 */
public interface HelpDeskNavigation {

    void createMainView(View view);

    void showLicensesPage();

    void showProductBoardPage(String uri);

    interface View {
        void showLicensesPage();

        void showProductBoardPage(String url);
    }
}
