package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Supplies sync REST interfaces; the authenticated ones use the key that apiKeyStorage returns at
 * call time.
 */
public final class RestApiClientFactory {

    public static final Companion Companion  = new Companion(null);

    /**
     * Invoked on every call instead of cached, so a key stored or cleared later affects the next
     * request.
     */
    private final Function0<ApiKey> apiKeyStorage;
    /**
     * One Json instance shared by all RestApiClientFactory objects, built once when the class loads.
     */
    private static final Json json     = JsonKt.Json(Json.Default, builder -> { builder.setIgnoreUnknownKeys(true); return Unit.INSTANCE; });

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final Json getJson() {
            return RestApiClientFactory.getJson();
        }
    }

    public RestApiClientFactory(Function0<? extends ApiKey> apiKeyStorage) {
        Intrinsics.checkNotNullParameter(apiKeyStorage, "apiKeyStorage");
        this.apiKeyStorage = (Function0<ApiKey>)apiKeyStorage;
    }

    public static final Json getJson() {
        return json;
    }

    /**
     * Returns null when no key is stored, so callers must handle null rather than expect an
     * unauthenticated interface.
     */
    public final SyncRestInterface getAuthSyncRestInterfaceOrNull() {
        ApiKey key = apiKeyStorage.invoke();
        if (key != null) {
            return RetrofitHelper.getAuthSyncRestInterface(key);
        }
        return null;
    }

    /**
     * Same null rule as above; only the RetrofitHelper variant differs.
     */
    public final SyncRestInterface getAuthSyncRestInterfaceWithKotlinSerializerOrNull() {
        ApiKey key = apiKeyStorage.invoke();
        if (key != null) {
            return RetrofitHelper.getAuthSyncRestInterfaceWithKotlinSerializer(key);
        }
        return null;
    }

    /**
     * Same null rule as above; only the RetrofitHelper variant differs.
     */
    public final SyncRestInterface getAuthSyncRestInterfaceWithoutSerializeNullsOrNull() {
        ApiKey key = apiKeyStorage.invoke();
        if (key != null) {
            return RetrofitHelper.getAuthSyncRestInterfaceWithoutSerializeNulls(key);
        }
        return null;
    }

    /**
     * The caller supplies the key here, so apiKeyStorage is not consulted.
     */
    public final SyncRestInterface getAuthSyncRestInterface(ApiKey apiKey) {
        Intrinsics.checkNotNullParameter(apiKey, "apiKey");
        SyncRestInterface authSyncRestInterface = RetrofitHelper.getAuthSyncRestInterface(apiKey);
        Intrinsics.checkNotNullExpressionValue(authSyncRestInterface, "getAuthSyncRestInterface(\n            apiKey\n        )");
        return authSyncRestInterface;
    }

    public final SyncRestInterface getAuthSyncRestInterface() {
        SyncRestInterface authSyncRestInterface = RetrofitHelper.getAuthSyncRestInterface();
        Intrinsics.checkNotNullExpressionValue(authSyncRestInterface, "getAuthSyncRestInterface()");
        return authSyncRestInterface;
    }

    public final SyncRestInterface getRegularSyncRestInterface() {
        SyncRestInterface regularSyncRestInterface = RetrofitHelper.getRegularSyncRestInterface();
        Intrinsics.checkNotNullExpressionValue(regularSyncRestInterface, "getRegularSyncRestInterface()");
        return regularSyncRestInterface;
    }
}
