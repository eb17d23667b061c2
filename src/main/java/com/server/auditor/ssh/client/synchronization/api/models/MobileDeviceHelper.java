package com.server.auditor.ssh.client.synchronization.api.models;

/**
 * Describes this device to the API when its push token is registered; it is created and handed to
 * the device token repository, which reads no member of it.
 */
public class MobileDeviceHelper {
}
