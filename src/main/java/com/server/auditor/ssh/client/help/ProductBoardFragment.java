package com.server.auditor.ssh.client.help;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;

/**
 * The product board page in its plainest form: it shows the address it was given (argument "productBoardAddress").
 */
public class ProductBoardFragment extends TitledFragment {

    @Override
    protected void onBindItems() {
        if (getArguments() != null && getArguments().getString("productBoardAddress") != null) {
            addItem(getArguments().getString("productBoardAddress"), null);
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.product_board_title;
    }
}
