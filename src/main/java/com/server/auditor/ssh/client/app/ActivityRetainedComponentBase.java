package com.server.auditor.ssh.client.app;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager;
import dagger.hilt.android.internal.managers.a;

import s.a.b.b.b;

/**
 * Declares no members; it only joins the listed interfaces into one supertype.
 */
public abstract class ActivityRetainedComponentBase implements b, a.a_2, ActivityRetainedComponentManager.c, s.a.c.a {
}
