/*
 * Builds Retrofit clients and typed interfaces for the cloud API and two outside services. Every
 * cloud client goes through the private build pair: the first picks a Gson converter with or
 * without null serialization, the second adds the API key header when there is a key and sets the
 * base address from getBaseUrl. Each public method builds a fresh Retrofit, so nothing is shared
 * between callers.
 */
package com.server.auditor.ssh.client.synchronization.retrofit;

import com.google.gson.GsonBuilder;
import com.server.auditor.ssh.client.BuildConfig;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.iaas.digitalocean.DigitalOceanRestInterface;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import com.server.auditor.ssh.client.app.RestApiClientFactory;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.kotlinx.serialization.KotlinSerializationConverterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the REST clients of the cloud service. The base address is BuildConfig.API_BASE_URL
 * unless the system property "cloud.base.url" names another.
 */
public final class RetrofitHelper {

    /**
     * Read on every getBaseUrl call, so a change reaches clients built afterwards but not ones
     * already built.
     */
    public static final String BASE_URL_PROPERTY = "cloud.base.url";

    public static final String PWNED_PASSWORDS_URL_PROPERTY = "pwned.base.url";

    public static final String DIGITAL_OCEAN_URL_PROPERTY = "digitalocean.base.url";

    /**
     * Static methods only.
     */
    private RetrofitHelper() {
    }

    public static String getBaseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, BuildConfig.API_BASE_URL);
    }

    /**
     * With serializeNulls, null fields are sent as JSON null instead of being left out of the
     * body.
     */
    private static Retrofit build(ApiKey apiKey, boolean serializeNulls) {
        GsonBuilder gson = new GsonBuilder();
        if (serializeNulls) {
            gson.serializeNulls();
        }
        return build(apiKey, GsonConverterFactory.create(gson.create()));
    }

    private static Retrofit build(ApiKey apiKey, Converter.Factory converter) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (apiKey != null) {
            // For username u and key k the header reads "ApiKey u:k"; with a null apiKey no
            // interceptor is added and requests go unsigned.
            String authorization = "ApiKey " + apiKey.getUsername() + ":" + apiKey.getKey();
            // header() replaces any Authorization the request already carries, so this key wins
            // over one set on the call.
            client.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .header("Authorization", authorization).build()));
        }
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(client.build())
                .addConverterFactory(converter)
                .build();
    }

    /**
     * Unauthenticated; used for its converters.
     */
    public static Retrofit getRetrofit() {
        return build(null, false);
    }

    /**
     * Signed in with the API key, for the account calls that have their own interfaces.
     */
    public static Retrofit getAuthRetrofit(ApiKey apiKey) {
        return build(apiKey, true);
    }

    public static SyncRestInterface getAuthSyncRestInterface(ApiKey apiKey) {
        return build(apiKey, true).create(SyncRestInterface.class);
    }

    /**
     * With the API key stored at call time.
     */
    public static SyncRestInterface getAuthSyncRestInterface() {
        // The key is read from AppSettings when this is called, so the interface keeps the key
        // stored at that moment.
        return getAuthSyncRestInterface(AppSettings.getInstance().getApiKey());
    }

    /**
     * Bodies read and written with kotlinx.serialization (RestApiClientFactory's Json).
     */
    public static SyncRestInterface getAuthSyncRestInterfaceWithKotlinSerializer(ApiKey apiKey) {
        // Goes through the same build path, so the base address and key header match the Gson
        // variants; only the converter differs.
        return build(apiKey, KotlinSerializationConverterFactory.create(RestApiClientFactory.getJson(), MediaType.get("application/json")))
                .create(SyncRestInterface.class);
    }

    public static SyncRestInterface getAuthSyncRestInterfaceWithoutSerializeNulls(ApiKey apiKey) {
        return build(apiKey, false).create(SyncRestInterface.class);
    }

    public static SyncRestInterface getRegularSyncRestInterface() {
        // No key, but nulls are still serialized, as in the signed-in variants.
        return build(null, true).create(SyncRestInterface.class);
    }

    /**
     * The breached-passwords range query, at BuildConfig.PWNED_PASSWORDS_URL unless the system
     * property "pwned.base.url" names another address.
     */
    public static HaveIBeenPwnedRestInterface getHaveIBeenPwnedRestInterface() {
        // Built without the custom OkHttpClient, so no API key header goes to this service; the
        // scalars converter hands the body back as a plain String.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(PWNED_PASSWORDS_URL_PROPERTY, BuildConfig.PWNED_PASSWORDS_URL))
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(HaveIBeenPwnedRestInterface.class);
    }

    /**
     * DigitalOcean's API, at BuildConfig.DIGITAL_OCEAN_API_URL unless the system property
     * "digitalocean.base.url" names another address.
     */
    public static DigitalOceanRestInterface getDigitalOceanRestInterface() {
        // Also without the API key client; Gson with default settings leaves nulls out of bodies.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(DIGITAL_OCEAN_URL_PROPERTY, BuildConfig.DIGITAL_OCEAN_API_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(DigitalOceanRestInterface.class);
    }
}
