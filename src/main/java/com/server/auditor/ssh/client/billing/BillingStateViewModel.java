/*
 * Holds one boolean flag, starting false, that observers share through the view model's scope.
 */
package com.server.auditor.ssh.client.billing;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Shares between screens that a subscription was bought.
 */
public class BillingStateViewModel extends ViewModel {

    private final MutableLiveData<Boolean> subscriptionPurchased = new MutableLiveData<>(Boolean.FALSE);

    /**
     * Returns the mutable holder itself, so any caller can set the flag.
     */
    public MutableLiveData<Boolean> getSubscriptionPurchased() {
        return subscriptionPurchased;
    }
}
