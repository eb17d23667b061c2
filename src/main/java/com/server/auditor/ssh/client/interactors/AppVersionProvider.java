/*
 * Reads the current app version string through PasswordMasker.getCurrentAppVersion, using the
 * application-wide context so the caller needs none.
 */
package com.server.auditor.ssh.client.interactors;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.utils.PasswordMasker;

public final class AppVersionProvider {
    public final String getAppVersion() {
        String b = PasswordMasker.getCurrentAppVersion(TermiusApplication.getTermiusAppContext());
        return b;
    }
}
