/*
 * Shows the product board in a web view, with a network-error page as the alternative.
 * onCreateView inflates the layout and keeps both views. onViewCreated reads the address and hands
 * the fragment and the address to a fragment-scoped ProductBoardViewModel. The remaining methods
 * are view callbacks that all use the two stored views, so they work only after onCreateView has
 * run.
 */
package com.server.auditor.ssh.client.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.BaseConnectionFragment;
import com.server.auditor.ssh.client.interfaces.ConnectionStateListener;

/**
 * The product board page: loads the address it was given (argument "productBoardAddress") in a
 * web view, or shows the network-error page when the load fails.
 */
public class ProductBoardFragment extends BaseConnectionFragment implements ConnectionStateListener, ProductBoardView.View {

    private WebView webView;
    private View networkErrorPage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_board_fragment, container, false);
        webView = view.findViewById(R.id.product_board_web_view);
        networkErrorPage = view.findViewById(R.id.network_error_page);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no arguments, or no such key, the address passed on is null.
        String url = getArguments() == null ? null : getArguments().getString("productBoardAddress");
        // Scoped to this fragment, so each product board screen gets its own view model instance.
        new ViewModelProvider(this).get(ProductBoardViewModel.class).createFragmentView(this, url);
    }

    @Override
    public int getTitleResId() {
        return R.string.product_board_title;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    @Override
    public void showNetworkErrorPage() {
        // The two show methods set opposite visibilities, so exactly one of the pages is visible
        // after either call.
        webView.setVisibility(View.GONE);
        networkErrorPage.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProductBoardPage() {
        networkErrorPage.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void configureWebView() {
        // Both settings apply to every page later loaded in this web view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
    }

    @Override
    public void showContent() {
        showProductBoardPage();
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
