/*
 * The model receives a View and a url in createFragmentView, then drives the web screen only
 * through View's methods.
 */
package com.server.auditor.ssh.client.help;

import android.webkit.WebViewClient;

public interface ProductBoardView {

    interface View {
        void setWebViewClient(WebViewClient client);

        void showNetworkErrorPage();

        void showProductBoardPage();

        void configureWebView();

        void showContent();

        void loadUrl(String url);
    }

    void createFragmentView(View productBoardFragment, String url);
}
