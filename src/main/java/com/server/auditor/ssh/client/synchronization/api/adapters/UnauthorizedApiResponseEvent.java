package com.server.auditor.ssh.client.synchronization.api.adapters;

/**
 * Posted on the event bus when the cloud service refuses the stored API key.
 */
public final class UnauthorizedApiResponseEvent {
}
