/*
 * Joins a currency string and a value string with nothing between them, through one shared
 * instance.
 */
package com.server.auditor.ssh.client.navigation;

public final class CurrencyFormatter {
    public static final CurrencyFormatter instance = new CurrencyFormatter();

    private CurrencyFormatter() {
    }

    public final String formatCurrency(String currency, String value) {
        return currency + value;
    }
}
