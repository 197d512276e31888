/*
 * Shows a web page in a WebView with JavaScript enabled, loading the URL from the fragment's
 * arguments under WEB_INFORMATION_URL_FLAG and keeping followed links in the same view.
 */
package com.android.hcbb.forstudent.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.hcbb.forstudent.R;

/**
 * 网页信息: shows the URL passed in argument web_information_url_flag.
 */
public class WebInformationFragment extends BaseFragment {

    public static final String WEB_INFORMATION_URL_FLAG = "web_information_url_flag";
    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root params are not applied against the
        // container.
        return inflater.inflate(R.layout.fragment_web_information_layout, null);
    }

    @Override
    protected void initView(View view) {
        mWebView = (WebView) view.findViewById(R.id.id_wv_fragment_web_information);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this view instead of the browser.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        // Arguments must be set with this key before the view is created; getArguments() returns
        // null when none were set.
        mWebView.loadUrl(getArguments().getString(WEB_INFORMATION_URL_FLAG));
    }
}
