/*
 * Shows the FAQ page, an HTML file bundled in the app's assets, in a WebView with JavaScript and
 * zoom enabled. init creates a non-cancelable spinner, starts the page load and starts the
 * spinner. The client attached in onCreateView then keeps tapped links inside the view and stops
 * the spinner when a page finishes.
 */
package com.valvavo.flextutor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvavo.flextutor.R;
import com.valvavo.flextutor.ui.CircularProgressBar;

public class FAQFragment extends Fragment
{
    private WebView mWebView;
    private View mView;
    private CircularProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_faq, container, false);
        init();
        // The load has already started in init, but it completes asynchronously, so this client
        // still handles its finish callback.
        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning true after loading the link itself keeps navigation inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Ends the spinner started at the end of init.
                progressBar.stop();
            }
        });
        return mView;
    }

    private void init()
    {
        progressBar = new CircularProgressBar(getActivity());
        progressBar.setCancelable(false);
        mWebView = mView.findViewById(R.id.wv_about_us);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.loadUrl("file:///android_asset/html/faq.html");
        progressBar.start();
    }

}
