package io.ellefen.amaretto.ui.dialogs;

import android.os.Bundle;
import android.webkit.WebView;

import io.ellefen.amaretto.ui._base.BaseActivity;

/**
 * Shows the address given in BROWSER_TARGET_EXTRA.
 */
public class BrowserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // File access is off by default from API 30, and a file: address needs it.
        webView.getSettings().setAllowFileAccess(true);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("BROWSER_TARGET_EXTRA"));
    }
}
