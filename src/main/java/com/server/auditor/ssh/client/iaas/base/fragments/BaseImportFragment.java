/*
 * Base of the cloud import forms: onCreateView inflates the shared layout, keeps its progress view
 * and lets the subclass add its own fields through initViews. startImport runs the provider query
 * and convertToImportedHosts maps the provider's records of type T into ImportedHost rows.
 * importData carries the group and tags for the imported hosts; a subclass fills it
 * (DigitalOceanImportFragment sets the group in onCreate) and passes it on to the result screen.
 */
package com.server.auditor.ssh.client.iaas.base.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.iaas.base.ImportedHost;

import java.util.ArrayList;
import java.util.List;

/**
 * A cloud import form: the subclass fills the content and starts the import; the hosts it finds
 * go into {@link #importData}'s group with its tags.
 */
public abstract class BaseImportFragment<T> extends Fragment {

    protected String groupChosenLabel;
    protected String tagsChosenLabel;
    protected final ImportData importData = new ImportData();

    public static final class ImportData {
        public GroupDBModel group;
        public List<TagDBModel> tags = new ArrayList<>();
    }

    private View progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.base_import_layout, container, false);
        progress = rootView.findViewById(R.id.progress);
        initViews(inflater, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the subclass's onCreate, so a group set there is already present; a null
        // group gives a null label, and the tag label is the tag count, e.g. "0" with no tags.
        groupChosenLabel = importData.group == null ? null : importData.group.getTitle();
        tagsChosenLabel = String.valueOf(importData.tags.size());
    }

    protected void showProgress(boolean show) {
        // The view is null before onCreateView, so calls made earlier have no effect.
        if (progress != null) {
            progress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    protected abstract void initViews(LayoutInflater layoutInflater, View rootView);

    public abstract int getTitleResId();

    protected abstract void startImport();

    protected abstract List<ImportedHost> convertToImportedHosts(List<T> hosts);
}
