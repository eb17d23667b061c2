/*
 * Lists the name of every AWS region and writes the tapped one into the activity-scoped
 * credentials view model. Other fragments of that activity then read it from there.
 */
package com.server.auditor.ssh.client.cloud.aws;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.amazonaws.regions.Regions;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.iaas.aws.fragments.AwsCredentialsViewModel;

/**
 * Picks the AWS region: the chosen one becomes the region of the activity's AWS credentials.
 */
public class InfoDialog {

    private final Activity activity;

    public InfoDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // Without a FragmentActivity there is no view model owner to share, so no dialog is shown.
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        AwsCredentialsViewModel viewModel = new ViewModelProvider((FragmentActivity) activity).get(AwsCredentialsViewModel.class);
        Regions[] regions = Regions.values();
        String[] names = new String[regions.length];
        for (int i = 0; i < regions.length; i++) {
            // Names are taken in enum order, so the tapped index which picks the matching name.
            names[i] = regions[i].getName();
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.choose_region)
                .setItems(names, (dialog, which) -> viewModel.getRegionLiveData().setValue(names[which]))
                .show();
    }
}
