package com.server.auditor.ssh.client.app;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager;

import dagger.hilt.internal.GeneratedComponent;

/**
 * Declares no members; it only joins the listed interfaces into one supertype.
 */
public abstract class ComponentBase implements AppEntryPoint, ActivityRetainedComponentManager.ActivityRetainedComponentBuilderEntryPoint, GeneratedComponent {
}
