/*
 * Sets up the product board web view once createFragmentView supplies a view, and forwards the
 * interactor's Listener callbacks to that stored view. Those callbacks therefore need
 * createFragmentView to have run first.
 */
package com.server.auditor.ssh.client.help;

import androidx.lifecycle.ViewModel;

public final class ProductBoardViewModel extends ViewModel implements ProductBoardView,
        ProductBoardWebViewInteractor.Listener {

    private final ProductBoardWebViewInteractor productBoardWebViewInteractor =
            new ProductBoardWebViewInteractor(this);

    private ProductBoardView.View productBoardView;

    @Override
    public void createFragmentView(View productBoardFragment, String url) {
        this.productBoardView = productBoardFragment;
        // The client is set before loadUrl so the first load already goes through the interactor's
        // client.
        productBoardView.setWebViewClient(productBoardWebViewInteractor.getWebViewClient());
        productBoardView.configureWebView();
        productBoardView.showContent();
        productBoardView.loadUrl(url);
    }

    @Override
    public void showNetworkErrorPage() {
        productBoardView.showNetworkErrorPage();
    }

    @Override
    public void showProductBoardPage() {
        productBoardView.showProductBoardPage();
    }
}
