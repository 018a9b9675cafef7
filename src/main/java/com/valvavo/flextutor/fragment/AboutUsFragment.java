/*
 * Shows the about page, an HTML file bundled in the app's assets, in a WebView with JavaScript and
 * zoom turned on. onCreateView inflates the layout and calls init, which creates a spinner, starts
 * loading the page and starts the spinner. The WebView client installed afterwards stops the
 * spinner once a page finishes.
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

public class AboutUsFragment extends Fragment
{
    private WebView mWebView;
    private View mView;
    private CircularProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_aboutus, container, false);
        init();
        // Set after loadUrl has been called: the load runs asynchronously, so this client still
        // receives onPageFinished for the first page.
        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Tapped links open in this same WebView instead of being handed to another app.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url)
            {
                progressBar.stop();
            }
        });
        return mView;
    }

    private void init()
    {
        progressBar = new CircularProgressBar(getActivity());
        // The spinner is marked not cancelable, so it is ended only by the stop call in
        // onPageFinished.
        progressBar.setCancelable(false);
        mWebView = mView.findViewById(R.id.wv_about_us);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.loadUrl("file:///android_asset/html/about/about.html");
        progressBar.start();
    }

}
