package com.server.auditor.ssh.client.view;

/**
 * Several elements have both show/hide pairs and a setX(boolean) form. Each method acts on its own
 * element only.
 */
public interface SubscriptionScreenCallbacks {
    void hideProgress();

    void setBillingButtonVisible(boolean isVisible);

    void hideBillingButton();

    void showRestoreButton();

    void hideRestoreButton();

    void setPurchaseEnabled(boolean isEnabled);

    void showError();

    void hideError();

    void showPage(int pageNumber);

    void showLoading();

    void hideContent();

    void showContent();

    void closeScreen();

    void setTrialVisible(boolean isVisible);

    void showTrialBanner();

    void hideTrialBanner();

    void showTermsDialog();

    void hideTermsDialog();

    void openPlansScreen();

    void openAccountScreen();

    void showDiscountBadge();

    void logout();

    void showEmail(String email);

    void hideEmail();

    void showPriceLabel();

    void hidePriceLabel();

    /**
     * The three strings arrive in the order basic, plus, premium.
     */
    void showPrices(String basicPrice, String plusPrice, String premiumPrice);

    void showRenewalInfo();

    void setRenewalEnabled(boolean isEnabled);

    void hideRenewalInfo();

    void refreshPurchases();

    void showMessage(String message);

    void showProgressAt(int position, int size);

    void dismissDialog();
}
