package com.server.auditor.ssh.client.app;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager;

import s.a.c.a;

/**
 * Declares no members; it only joins the listed interfaces into one supertype.
 */
public abstract class ComponentBase implements AppEntryPoint, ActivityRetainedComponentManager.b, a {
}
