package com.server.auditor.ssh.client.iaas.digitalocean.fragments;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.iaas.base.fragments.ImportResultBaseFragment;

/**
 * Supplies the DigitalOcean title strings, one for a single imported host and one for several.
 */
public class DigitalOceanImportResultFragment extends ImportResultBaseFragment {

    @Override
    protected int getManyHostsTitleRes() {
        return R.string.digital_ocean_imported_many_hosts;
    }

    @Override
    protected int getOneHostTitleRes() {
        return R.string.digital_ocean_imported_one_host;
    }
}
