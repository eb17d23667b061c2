package com.server.auditor.ssh.client.synchronization.api.models;

/**
 * Describes this device to the API when its push token is registered. The first commit only
 * creates it and hands it to the device token repository, so it has no members of its own yet.
 */
public class MobileDeviceHelper {
}
