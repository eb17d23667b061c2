/*
 * Marks a field; runtime retention lets the marker be found by reflection while the program runs.
 */
package com.server.auditor.ssh.client.encryption;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Encrypted {
}
