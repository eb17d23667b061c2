/*
 * Supplies the AWS titles for the shared import-result screen: one string for a single imported
 * host and one for several.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.iaas.base.fragments.ImportResultBaseFragment;

public class AwsImportResultFragment extends ImportResultBaseFragment {

    @Override
    protected int getManyHostsTitleRes() {
        return R.string.aws_imported_many_hosts;
    }

    @Override
    protected int getOneHostTitleRes() {
        return R.string.aws_imported_one_host;
    }
}
