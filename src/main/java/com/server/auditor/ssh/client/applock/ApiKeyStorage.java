/*
 * Persists an API key as four separate UTF-8 byte entries in a KeyValueStorage and rebuilds it on
 * load. saveApiKey writes the four parts, or deletes all four entries when given null. loadApiKey
 * reads them back with an empty default and returns an ApiKey only when all four are non-empty.
 * Both methods must use the same four storage keys; if one key changes in only one place, every
 * later load returns null.
 */
package com.server.auditor.ssh.client.applock;

import com.crystalnix.terminal.utils.logging.ExceptionLogger;
import com.server.auditor.ssh.client.keystorage.KeyValueStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

public final class ApiKeyStorage {
    /**
     * The constructor is private, so this shared instance is the only one.
     */
    public static final ApiKeyStorage INSTANCE = new ApiKeyStorage();

    private ApiKeyStorage() {

    }

    /**
     * Returns null when no part is stored and also when only some parts are. In the partial case
     * it first logs an AppLockException listing each part's length, which separates a partial key
     * from a missing one without logging the values.
     */
    public final ApiKey loadApiKey(KeyValueStorage keyValueStorage) {
        ApiKey result;
        // An absent entry yields the empty default, so a length of zero here means the part is not
        // stored.
        String authorization = new String(keyValueStorage.read("6170695F617574686F72697A6174696F6E", new byte[0]), Charsets.UTF_8);
        String username = new String(keyValueStorage.read("6170695F757365726E616D65", new byte[0]), Charsets.UTF_8);
        String salt = new String(keyValueStorage.read("6170695F73616C74", new byte[0]), Charsets.UTF_8);
        String hmacSalt = new String(keyValueStorage.read("6170695F686D61635F73616C74", new byte[0]), Charsets.UTF_8);
        if (authorization.length() > 0 && username.length() > 0 && salt.length() > 0 && hmacSalt.length() > 0) {
            // The constructor takes username before authorization, the reverse of the read order
            // above.
            result = new ApiKey(username, authorization, salt, hmacSalt);
        } else {
            // A partially stored key is reported with the length of each part
            if (authorization.length() > 0 || username.length() > 0 || salt.length() > 0 || hmacSalt.length() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("bafbe6f2-d6b4-4ed7-9a77-e502f2f843a2 ");
                stringBuilder.append(authorization.length());
                stringBuilder.append("\n");
                stringBuilder.append("ec4c70d2-75df-4889-8e45-cdf77ef0c074 ");
                stringBuilder.append(username.length());
                stringBuilder.append("\n");
                stringBuilder.append("9205edb1-9a8c-45d3-9088-60d51fc45fb7 ");
                stringBuilder.append(salt.length());
                stringBuilder.append("\n");
                stringBuilder.append("ef47eed5-9804-498e-ba98-e0c1f70a6f4c ");
                stringBuilder.append(hmacSalt.length());
                String message = stringBuilder.toString();
                ExceptionLogger.INSTANCE.logException(new AppLockException(message));
            }

            result = null;
        }

        return result;
    }

    /**
     * The four writes are separate calls. If one fails partway, later loads see a partial key,
     * which loadApiKey logs and treats as absent.
     */
    public final void saveApiKey(KeyValueStorage keyValueStorage, ApiKey apiKey) {
        if (apiKey != null) {
            String value = apiKey.getKey();
            Charset charset = Charsets.UTF_8;
            byte[] bytes = value.getBytes(charset);
            keyValueStorage.write("6170695F617574686F72697A6174696F6E", bytes);
            value = apiKey.getUsername();
            bytes = value.getBytes(charset);
            keyValueStorage.write("6170695F757365726E616D65", bytes);
            value = apiKey.getBase64Salt();
            bytes = value.getBytes(charset);
            keyValueStorage.write("6170695F73616C74", bytes);
            value = apiKey.getBase64HMacSalt();
            bytes = value.getBytes(charset);
            keyValueStorage.write("6170695F686D61635F73616C74", bytes);
        }

        // Null clears all four entries, so the next load returns null without logging anything.
        if (apiKey == null) {
            keyValueStorage.delete("6170695F617574686F72697A6174696F6E");
            keyValueStorage.delete("6170695F757365726E616D65");
            keyValueStorage.delete("6170695F73616C74");
            keyValueStorage.delete("6170695F686D61635F73616C74");
        }

    }
}
