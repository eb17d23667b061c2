/*
 * Hosts the credentials-sharing Navigation graph in one activity. onCreate holds phones in
 * portrait, inflates the layout, finds the NavController in main_content and starts the graph with
 * the launching intent's extras as its arguments, then styles the toolbar. Fragments of the flow
 * can change the toolbar title or remove its up arrow through the public methods. The companion
 * turns destination and sharing-mode strings into flags.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.ToolbarUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CredentialsSharingActivity extends TransparentStatusBarActivity {
    public static final Companion Companion = new Companion(null);
    private NavController navController;

    public static final class Companion {
        private Companion() {}

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final boolean isCredentialsSharingDestination(String destination) {
            // Calling equals on the literal makes a null destination give false instead of
            // throwing.
            return "credentials_sharing".equals(destination);
        }

        /**
         * The hosts without credentials matter where credentials are shared: with the credentials
         * and with Multikey.
         */
        public final boolean shouldCountHostsWithoutCredentials(String sharingMode) {
            // The mode also goes through the destination check, so "credentials_sharing" counts as
            // well as "multikey"; null gives false.
            return isCredentialsSharingDestination(sharingMode) || "multikey".equals(sharingMode);
        }
    }

    private final void lockPortraitOnPhone() {
        if (!getResources().getBoolean(R.bool.isTablet)) {
            // 1 is the portrait orientation constant; tablets keep their default orientation.
            setRequestedOrientation(1);
        }
    }

    private final void setupToolbar() {
        int toolbarId = R.id.toolbar;
        ToolbarUtils.setElementsColor((Toolbar) findViewById(toolbarId), ThemeUtils.resolveColor(this, R.attr.toolbarElementColor));
        ((Toolbar) findViewById(toolbarId)).setTitle(getString(R.string.credentials_sharing_share_toolbar_title));
        ((Toolbar) findViewById(toolbarId)).setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.arrow_left_float_dark));
        setSupportActionBar((Toolbar) findViewById(toolbarId));
    }

    public final void hideNavigationIcon() {
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationIcon(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        lockPortraitOnPhone();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credentials_sharing);
        // The layout must be set first, since the NavController is looked up on the main_content
        // view inside it.
        NavController controller = Navigation.findNavController(this, R.id.main_content);
        this.navController = controller;
        // The intent extras become the arguments of the graph's start destination.
        controller.setGraph(R.navigation.credentials_sharing, extras);
        setupToolbar();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button, and returning true marks
        // the up event as handled.
        onBackPressed();
        return true;
    }

    public final void setToolbarTitle(String titleText) {
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(titleText);
    }
}
