package com.server.auditor.ssh.client.help;

import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.BuildConfig;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;

/**
 * The help and feedback section in its plainest form: it opens the product board and the licences
 * through the main screen's help navigation.
 */
public class FeedbackFragment extends TitledFragment {

    @Override
    public int getTitleResId() {
        return R.string.feedback;
    }

    @Override
    protected void onBindItems() {
        HelpDeskNavigation helpDeskNavigation = new ViewModelProvider(requireActivity()).get(HelpDeskNavigationModel.class);
        addItem(getString(R.string.product_board_title), view -> helpDeskNavigation.showProductBoardPage(BuildConfig.PRODUCT_BOARD));
        addItem(getString(R.string.licenses), view -> helpDeskNavigation.showLicensesPage());
    }
}
