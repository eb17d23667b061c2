/*
 * Picks the fragment to show from the launching intent's action: member key confirmation or owner
 * key management. Any other or null action leaves the container empty. Companion has no members.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.os.Bundle;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TeamPublicKeyManagementActivity extends TransparentStatusBarActivity {
    public static final Companion Companion = new Companion(null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.team_key_management_activity);
        String action = this.getIntent().getAction();
        // Intrinsics.areEqual is null-safe, so a missing action simply matches neither branch.
        if (Intrinsics.areEqual(action, "member_key_confirmation")) {
            this.getSupportFragmentManager().beginTransaction().replace(R.id.container, new MemberKeyConfirmationFragment()).commit();
        } else if (Intrinsics.areEqual(action, "owner_key_management")) {
            this.getSupportFragmentManager().beginTransaction().replace(R.id.container, new OwnerKeyManagementFragment()).commit();
        }

    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
