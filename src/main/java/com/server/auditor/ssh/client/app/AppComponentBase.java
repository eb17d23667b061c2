package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.fragments.userprofile.UserProfileEntryPoint;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Declares no members; it only joins the listed interfaces into one supertype.
 */
public abstract class AppComponentBase implements UserProfileEntryPoint, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, GeneratedComponent {
}
