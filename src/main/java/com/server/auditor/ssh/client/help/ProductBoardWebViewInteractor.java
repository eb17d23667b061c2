/*
 * Supplies one WebViewClient that tracks a failure flag across a page load. onPageStarted clears
 * the flag, a main-frame error sets it and shows the error page, and onPageFinished shows the page
 * only while the flag is still clear. The listener is fixed at construction, and getWebViewClient
 * returns the same client every time.
 */
package com.server.auditor.ssh.client.help;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Follows the product board page's load: a failed main-frame load reports the network error,
 * a finished one without error the page.
 */
public final class ProductBoardWebViewInteractor {

    public interface Listener {
        void showNetworkErrorPage();

        void showProductBoardPage();
    }

    private final Listener listener;
    private boolean failed;

    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
            failed = false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // A null request counts as a main-frame failure, while errors from sub-resources such
            // as images are ignored.
            if (request == null || request.isForMainFrame()) {
                failed = true;
                listener.showNetworkErrorPage();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!failed) {
                listener.showProductBoardPage();
            }
        }
    };

    public ProductBoardWebViewInteractor(Listener listener) {
        this.listener = listener;
    }

    public WebViewClient getWebViewClient() {
        return webViewClient;
    }
}
