/*
 * Shows a titled screen whose screen_title text is taken from the NavController's current
 * destination label. When the destination or its label is null, the view stays as TitledFragment
 * created it.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;

/**
 * A feature of FragmentNavigationContainerActivity in its plainest form: it shows the label its
 * destination has in the main_content graph.
 */
public class FeatureScreenFragment extends TitledFragment {

    /**
     * This resource is the value getTitleResId returns. The screen_title view can show the
     * destination label instead, which onCreateView sets.
     */
    @Override
    public int getTitleResId() {
        return R.string.feature_screen_title;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        NavDestination destination = NavHostFragment.findNavController(this).getCurrentDestination();
        // Both the destination and its label can be null, for example a destination declared
        // without android:label. In that case the title view is left untouched.
        if (destination != null && destination.getLabel() != null) {
            ((TextView) view.findViewById(R.id.screen_title)).setText(destination.getLabel());
        }
        return view;
    }
}
