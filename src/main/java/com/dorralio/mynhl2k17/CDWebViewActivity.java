/*
 * Shows the page named by the "param_url" extra in a WebView with JavaScript enabled, and
 * CDWebViewClient keeps link navigation inside that same view.
 */
package com.dorralio.mynhl2k17;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CDWebViewActivity extends Activity {
  private WebView webView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);

    webView = (WebView) findViewById(R.id.webview);
    if (null != webView) {
      // The launching intent must carry extras that include "param_url".
      String url = getIntent().getExtras().getString("param_url");

      WebSettings webSettings = webView.getSettings();
      webSettings.setJavaScriptEnabled(true);
      webView.setWebViewClient(new CDWebViewClient());
      webView.loadUrl(url);
    } else {
      Log.e("DorraLio", "DID NOT find webView");
    }
  }

  private class CDWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Loads each clicked URL in this view; returning true tells WebView that the app has handled
      // the navigation itself.
      view.loadUrl(url);
      return true;
    }
  }
}
