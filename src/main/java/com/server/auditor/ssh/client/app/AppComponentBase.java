package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.fragments.userprofile.UserProfileEntryPoint;

import s.a.b.b.a;

/**
 * Declares no members; it only joins the listed interfaces into one supertype.
 */
public abstract class AppComponentBase implements UserProfileEntryPoint, a, s.a.b.c.c.a.a_2, s.a.c.a {
}
