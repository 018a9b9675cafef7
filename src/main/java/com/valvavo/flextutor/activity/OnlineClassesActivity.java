/*
 * Shows an online-classes web page inside a WebView under a toolbar. A progress bar stays up from
 * each page request until that page finishes loading. The back key steps through the WebView's
 * history, and the activity finishes once no earlier page is left.
 */
package com.valvavo.flextutor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvavo.flextutor.R;
import com.valvavo.flextutor.ui.CircularProgressBar;

public class OnlineClassesActivity extends AppCompatActivity
{
    private Activity mActivity;
    private WebView mWebView;
    private CircularProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_classes);

        mActivity = OnlineClassesActivity.this;

        setupToolbar();

        init();

        // Every link opens in this same WebView with the spinner shown. Returning true tells the
        // WebView that the load was already handled here.
        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                progressBar.start();
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Stops the spinner started in init or in shouldOverrideUrlLoading.
                progressBar.stop();
            }

        });
    }

    private void init()
    {
        progressBar = new CircularProgressBar(mActivity);
        progressBar.setCancelable(false);

        mWebView = findViewById(R.id.wv_online_classes);

        // JavaScript and zoom are enabled so the page can run its scripts and be pinch-zoomed.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.loadUrl("https://classes.learning-portal.example/");

        // This spinner for the first page is stopped by onPageFinished in the client set in
        // onCreate.
        progressBar.start();
    }

    private void setupToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Online Classes");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returning true consumes the back key. On the first page the activity finishes directly, and
     * the default back handling never runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
        {
            if (mWebView.canGoBack())
            {
                mWebView.goBack();
            }
            else
                finish();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
