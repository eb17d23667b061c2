/*
 * Displays the fragment_licenses layout inside a connection-aware base fragment, titled with
 * licenses_title. The layout is inflated without attaching because the fragment framework adds the
 * returned view itself.
 */
package com.server.auditor.ssh.client.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.BaseConnectionFragment;
import com.server.auditor.ssh.client.interfaces.ConnectionStateListener;

public class LicensesFragment extends BaseConnectionFragment implements ConnectionStateListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_licenses, container, false);
    }

    @Override
    public int getTitleResId() {
        return R.string.licenses_title;
    }
}
