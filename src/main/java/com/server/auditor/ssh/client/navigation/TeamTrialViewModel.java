package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.help.ClipBoardRepository;

/**
 * The arguments of a premium user's expired team trial screen: no value travels in the bundle;
 * the screen gets the clipboard it copies the support address to.
 */
public final class TeamTrialViewModel implements NavArgs {

    public static TeamTrialViewModel fromBundle(Bundle bundle) {
        return new TeamTrialViewModel();
    }

    public ClipBoardRepository getClipBoardManagerHelper() {
        return new ClipBoardRepository(TermiusApplication.getAppContext());
    }
}
