/*
 * Shows the current event's web page in a modal dialog that is built on the UI thread and held by
 * one shared instance, whose dialog is rebuilt on every show.
 */
package com.syrator.nabuza;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import org.andengine.entity.scene.Scene;

/**
 * The event popup: the event page (GameUtils.lastEvent.linkUrl, its link) in a WebView dialog over
 * the given scene. Closing it stores today's day in "TODAY", so it waits more than two days
 * before it shows again.
 */
public final class InfoDialog
{
  /**
   * Created on the first show and dropped by reset; each show replaces the dialog it holds.
   */
  private static InfoDialog instance = null;
  Dialog dialog;

  public static void show(final Scene scene)
  {
    if(instance == null) instance = new InfoDialog();
    // Dialog and WebView must be created on the UI thread, so the whole build is posted there and
    // show returns before the dialog exists.
    Main.getInstance().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          instance.dialog = new Dialog(Main.getInstance());
          instance.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          instance.dialog.setContentView(R.layout.helpviewdialog);
          // Back and outside taps do nothing, so the close button is the only way out and the
          // preference write below always runs on dismissal.
          instance.dialog.setCancelable(false);
          ((Button)instance.dialog.findViewById(R.id.bt_close)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  GameUtils.putStringPref("TODAY", GameUtils.todayDay());
                  instance.dialog.dismiss();
                }
              });
          WebView webView = (WebView)instance.dialog.findViewById(R.id.wb_webview);
          // A plain WebViewClient keeps followed links inside this WebView instead of handing them
          // to a browser.
          webView.setWebViewClient(new WebViewClient());
          webView.loadUrl(GameUtils.lastEvent.linkUrl);
          instance.dialog.show();
        }
      });
  }

  static void reset()
  {
    instance = null;
  }
}
