/*
 * Forwards each finished page load to its ChoiceDialog's handlePageFinished, without calling the
 * default WebViewClient handling.
 */
package com.google.googlenav.ui.view.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PageFinishedWebViewClient extends WebViewClient {
  final ChoiceDialog choiceDialog;
  PageFinishedWebViewClient(ChoiceDialog dialog) { this.choiceDialog = dialog; }
  
  @Override
  public void onPageFinished(WebView view, String url) {
    choiceDialog.handlePageFinished();
  }
}
