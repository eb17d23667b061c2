package com.server.auditor.ssh.client;

import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

/**
 * Build settings. API_BASE_URL is the cloud service's address; the system property
 * "cloud.base.url" replaces it (see RetrofitHelper).
 */
public final class BuildConfig {
    public static final String API_BASE_URL = "http://127.0.0.1:8080/";

    /**
     * The account's web page (plan, billing), on the cloud service at the base address the app
     * starts with.
     */
    public static final String ACCOUNT_MANAGEMENT = RetrofitHelper.getBaseUrl() + "account/";

    /**
     * The product board's web page, on the cloud service at the base address the app starts with.
     */
    public static final String PRODUCT_BOARD = RetrofitHelper.getBaseUrl() + "product-board/";

    /**
     * The breached-passwords range query's address; the system property "pwned.base.url" replaces
     * it (see RetrofitHelper).
     */
    public static final String PWNED_PASSWORDS_URL = "http://127.0.0.1:8081/";

    /**
     * DigitalOcean's API address (on this machine); the system property "digitalocean.base.url"
     * replaces it (see RetrofitHelper).
     */
    public static final String DIGITAL_OCEAN_API_URL = "http://127.0.0.1:8082/";

    private BuildConfig() {
    }
}
