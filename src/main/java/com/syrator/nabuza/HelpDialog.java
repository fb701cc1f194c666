/*
 * Shows one help dialog with a web page, reusing a single HelpDialog. getInstance creates it on
 * the first call, or rebuilds the dialog on later calls. The static showing flag gates both paths,
 * so calls while the dialog is open build nothing. The close button clears the flag.
 */
package com.syrator.nabuza;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public final class HelpDialog
{
  // Object exposed to the help page's scripts as "HybridApp".
  final class HybridAppBridge
  {

    private HybridAppBridge()
    {
    }

  }


  Dialog dialog;
  WebView webView;
  Button closeButton;
  private static HelpDialog instance = null;
  // Set while the dialog is being shown; cleared when it is closed.
  static boolean showing = false;

  public static HelpDialog getInstance()
  {
    if(instance == null)
    {
      // If showing is already set with no instance, nothing is built and null is returned.
      if(!showing)
      {
        showing = true;
        instance = new HelpDialog();
      }
    } else
    if(!showing)
    {
      // A dismissed dialog is not reused, so a fresh Dialog and WebView are built for the existing
      // instance.
      showing = true;
      instance.buildDialog();
    }
    return instance;
  }

  private HelpDialog()
  {
    buildDialog();
  }

  private void buildDialog()
  {
    // Both tasks are queued on the UI thread in this order, so show always runs after the dialog
    // is built.
    Main.getInstance().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          dialog = new Dialog(Main.getInstance());
          dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          dialog.setContentView(R.layout.helpviewdialog);
          // Back cannot dismiss it, so the close button is the only path that resets showing.
          dialog.setCancelable(false);
          closeButton = (Button)dialog.findViewById(R.id.bt_close);
          closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  showing = false;
                  dialog.dismiss();
                }
              });
          webView = (WebView)dialog.findViewById(R.id.wb_webview);
          webView.setWebViewClient(new WebViewClient());
          webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
          webView.getSettings().setUseWideViewPort(true);
          webView.setScrollbarFadingEnabled(false);
          webView.setHorizontalScrollBarEnabled(false);
          webView.getSettings().setJavaScriptEnabled(true);
          webView.addJavascriptInterface(new HybridAppBridge(), "HybridApp");
          webView.getSettings().setUserAgentString("AndroidWebView");
          // Clearing the cache makes each opening fetch the page again.
          webView.clearCache(true);
          if(GameUtils.useKoreanAssets) {
            webView.loadUrl("http://gs.example/nabuza_help_1.htm");
          } else {
            webView.loadUrl("http://gs.example/en_nabuza_help_1.htm");
          }
        }
      });
    Main.getInstance().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          dialog.show();
        }
      });
  }

}
