/*
 * Field annotation kept at runtime that stores a DecryptionFallback choice per field, CLEAR unless
 * decryptionFallback is set explicitly.
 */
package com.server.auditor.ssh.client.encryption;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EncryptedWithFallback {
    DecryptionFallback decryptionFallback() default DecryptionFallback.CLEAR;
}
