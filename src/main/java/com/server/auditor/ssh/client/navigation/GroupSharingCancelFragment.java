/*
 * Reuses the group sharing state layout as a static end screen: it sets the cancelled title and
 * hides the progress view.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;

/**
 * The group sharing screen once the sharing was cancelled.
 */
public final class GroupSharingCancelFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_sharing_state_layout, container, false);
        ((TextView) view.findViewById(R.id.title_text)).setText(R.string.group_sharing_cancelled);
        // GroupSharingLoadingFragment uses the same layout and leaves this view as inflated. It is
        // hidden here because nothing is running.
        view.findViewById(R.id.progress).setVisibility(View.GONE);
        return view;
    }
}
