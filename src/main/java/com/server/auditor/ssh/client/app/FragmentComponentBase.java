package com.server.auditor.ssh.client.app;

import s.a.c.a;

/**
 * Declares no members; it only joins the listed interfaces into one supertype.
 */
public abstract class FragmentComponentBase implements s.a.b.b.c, s.a.b.c.c.c.b, a {
}
