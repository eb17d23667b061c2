/*
 * DigitalOcean import form: startImport validates the entered token and starts a DropletsLoader
 * under a fixed id, and onLoadFinished either puts an error on the token field or opens the result
 * screen. That screen gets the droplets converted into ImportedHost rows together with
 * importData's DigitalOcean group and tags, and replaces this form in the activity's content_frame
 * with a back stack entry, so Back returns to the form.
 */
package com.server.auditor.ssh.client.iaas.digitalocean.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.iaas.base.ImportedHost;
import com.server.auditor.ssh.client.iaas.base.fragments.BaseImportFragment;
import com.server.auditor.ssh.client.iaas.digitalocean.Droplet;
import com.server.auditor.ssh.client.iaas.digitalocean.DropletsLoader;
import com.server.auditor.ssh.client.widget.validation.FieldValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * Form for a DigitalOcean personal access token. It loads the account's droplets through
 * DropletsLoader and turns them into imported hosts in the DigitalOcean group for the result
 * screen.
 */
public class DigitalOceanImportFragment extends BaseImportFragment<Droplet> implements LoaderManager.LoaderCallbacks<List<Droplet>> {

    /**
     * Loader id shared by initLoader and destroyLoader.
     */
    private static final int DIGITAL_OCEAN_PROCESS_ID = 2;

    private MaterialEditText tokenEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, before onViewCreated reads the group title; each new form gets a new group
        // model named with the localized provider name.
        importData.group = new GroupDBModel(getString(R.string.digital_ocean));
    }

    @Override
    protected void initViews(LayoutInflater layoutInflater, View rootView) {
        ViewGroup content = rootView.findViewById(R.id.container);
        layoutInflater.inflate(R.layout.digital_ocean_import_layout, content, true);
        tokenEdit = content.findViewById(R.id.editForToken);
        content.findViewById(R.id.import_button).setOnClickListener(v -> startImport());
    }

    @Override
    protected void startImport() {
        // Trimmed so leading or trailing spaces and newlines do not reach the Authorization
        // header; null text counts as empty.
        String token = tokenEdit.getText() == null ? "" : tokenEdit.getText().toString().trim();
        // A blank field gets the required-field error and nothing loads.
        if (new FieldValidator(tokenEdit).validate(R.string.required_field, s -> !TextUtils.isEmpty(s.trim()))) {
            Bundle bundle = new Bundle();
            bundle.putString("token", token);
            // DropletsLoader defines no onStartLoading, so forceLoad is what starts the background
            // fetch.
            LoaderManager.getInstance(this).initLoader(DIGITAL_OCEAN_PROCESS_ID, bundle, this).forceLoad();
        }
    }

    @Override
    public Loader<List<Droplet>> onCreateLoader(int id, Bundle args) {
        // Shown when the loader is created and hidden again in onLoadFinished.
        showProgress(true);
        return new DropletsLoader(requireContext(), args.getString("token"));
    }

    @Override
    public void onLoadFinished(Loader<List<Droplet>> loader, List<Droplet> droplets) {
        // Destroyed first so that the next tap creates a fresh loader with the new token instead
        // of returning this finished one.
        LoaderManager.getInstance(this).destroyLoader(DIGITAL_OCEAN_PROCESS_ID);
        showProgress(false);
        if (droplets == null) {
            // An I/O failure gets the internet message; a refused token or any other failure gets
            // the wrong-token message.
            tokenEdit.setError(getString(((DropletsLoader) loader).isUnreachable()
                    ? R.string.toast_internet_available : R.string.error_wrong_digital_ocean_token));
            return;
        }
        // The result screen opens once the loader callback has returned.
        new Handler(Looper.getMainLooper()).post(() -> showImportResult(droplets));
    }

    @Override
    public void onLoaderReset(Loader<List<Droplet>> loader) {
    }

    private void showImportResult(List<Droplet> droplets) {
        DigitalOceanImportResultFragment importResultFragment = new DigitalOceanImportResultFragment();
        importResultFragment.setImportedHosts(convertToImportedHosts(droplets));
        importResultFragment.setGroup(importData.group);
        importResultFragment.setTags(importData.tags);
        getParentFragmentManager().beginTransaction()
                .replace(R.id.content_frame, importResultFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public int getTitleResId() {
        return R.string.import_digital_ocean_hosts;
    }

    /**
     * Each droplet with a public IPv4 address becomes a host labelled with its name; its size and
     * region are the extra info, its region the zone.
     */
    @Override
    protected List<ImportedHost> convertToImportedHosts(List<Droplet> droplets) {
        List<ImportedHost> importedHosts = new ArrayList<>();
        for (Droplet droplet : droplets) {
            String address = droplet.getPublicAddress();
            // Droplets without a public IPv4 address are left out. E.g. size "s-1vcpu-1gb" in
            // region "nyc1" with a public network gives info ["s-1vcpu-1gb", "nyc1"] and zone
            // "nyc1"; empty size or region are left out of info.
            if (TextUtils.isEmpty(address)) {
                continue;
            }
            String zone = droplet.region == null ? null : droplet.region.slug;
            List<String> info = new ArrayList<>();
            if (!TextUtils.isEmpty(droplet.sizeSlug)) {
                info.add(droplet.sizeSlug);
            }
            if (!TextUtils.isEmpty(zone)) {
                info.add(zone);
            }
            importedHosts.add(new ImportedHost(droplet.name, address, info, zone));
        }
        return importedHosts;
    }
}
