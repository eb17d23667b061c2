/*
 * Plain callback contract of thirty-four UI operations for a subscription screen, covering account
 * actions, 2FA and email-verification marks, button states, prices and promo navigation. It
 * extends no MvpView and carries no strategy annotations, so an implementer receives each call
 * directly and nothing is queued or replayed.
 */
package com.server.auditor.ssh.client.view;

public interface SubscriptionScreenCallbacks {
    void mark2faAsEnabled();

    void updateSyncButtonState(boolean isVisible);

    void showTwoFactorEnablingScreen();

    void showReloadDialog();

    void hideBuySubscriptionLayout();

    void setPurchaseEnabled(boolean isEnabled);

    void showError();

    void showChangePasswordButton();

    void showFeaturePromoScreen(int pageNumber);

    void showDigitalOcean();

    void showChangePasswordScreen();

    void markEmailAsNotVerified();

    void showAWS();

    void updateReloadAllButtonState(boolean isVisible);

    void showSubscriptionAlreadyPurchasedSnackBar();

    void showBuySubscriptionLayout();

    void showLogoutDialog();

    void showTeamTrialExpiredScreen();

    void showChangeEmailScreen();

    void mark2faAsDisabled();

    void openTrialExpiredScreen();

    void logout();

    void showSyncDate(String email);

    void showUnsyncedLogoutScreen();

    void showVerifyEmailDialog();

    void hideChangePasswordButton();

    /**
     * The prices arrive by position as basic, plus, premium. All three are Strings, so swapped
     * arguments still compile.
     */
    void showPrices(String basicPrice, String plusPrice, String premiumPrice);

    void showAccountManagementPage();

    void updateLogoutButtonState(boolean isEnabled);

    void markEmailAsVerified();

    void disableEmailVerificationTemporarily();

    void updateChangePasswordButtonTitle(String message);

    void applyThemeColors(int position, int size);

    void showTwoFactorDisablingScreen();
}
