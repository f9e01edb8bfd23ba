// Stand-in for Capacitor's Android runtime: only what MainActivity uses.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class BridgeActivity extends Activity {

  protected Bridge bridge;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    bridge = new Bridge(new WebView(this));
    // Here the WebView itself is the content view, unlike Capacitor's layout.
    setContentView(bridge.getWebView());
    bridge.getWebView().loadUrl("file:///android_asset/public/index.html");
  }
}
