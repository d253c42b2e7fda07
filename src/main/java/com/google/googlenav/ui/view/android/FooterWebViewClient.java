/*
 * WebViewClient for a dialog footer that reveals the page once it loads, or shows the footer's
 * error text if loading fails. A failure flag set in onReceivedError stops a later onPageFinished
 * from hiding the progress indicator, revealing the page or calling the wrapped client. Link
 * clicks are handled by the footer's linkMode: the WebView keeps them, default handling applies,
 * or links off the map site go to the application.
 */
package com.google.googlenav.ui.view.android;

import com.google.android.apps.maps.R;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.googlenav.android.AndroidGmmDelegate;


import app.model.NavSettings;
import app.panel.XmlDoc;

final class FooterWebViewClient extends WebViewClient {
  final AbstractMapsDialog dialog;
  final XmlDoc content;
  final ViewGroup container;
  /**
   * Optional client that is told about successful page finishes only; it may be null.
   */
  final WebViewClient delegate;
  /**
   * Set once on the first error and never cleared; loadFooterContent installs a new client for
   * each load.
   */
  private boolean pageFailed;

  FooterWebViewClient(AbstractMapsDialog dialog, XmlDoc content, ViewGroup container,
      WebViewClient delegate) {
    this.dialog = dialog;
    this.content = content;
    this.container = container;
    this.delegate = delegate;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    if (!pageFailed) {
      container.findViewById(R.id.dialog_footer_progress_indicator).setVisibility(View.GONE);
      view.setVisibility(View.VISIBLE);
      if (delegate != null) {
        delegate.onPageFinished(view, url);
      }
    }
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    // Without error text, the progress indicator is left as it was and the error view stays
    // hidden.
    if (content.errorText != null) {
      container.findViewById(R.id.dialog_footer_progress_indicator).setVisibility(View.GONE);
      container.findViewById(R.id.dialog_footer_error).setVisibility(View.VISIBLE);
    }
    pageFailed = true;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    switch (content.linkMode) {
      // Returning false lets the WebView load the link itself.
      case 1: {
        return false;
      }
      case 2: {
        // Links starting with the configured map URL get the default WebViewClient handling.
        if (url.startsWith(NavSettings.getInstance().getMapUrl())) {
          return super.shouldOverrideUrlLoading(view, url);
        }
        // Links leaving the map site are handed to the application
        AndroidGmmDelegate app = dialog.getAppState();
        app.getState().getMapController().openUrl(url);
        // Returning true stops the WebView from loading the link.
        return true;
      }
      default: {
        return super.shouldOverrideUrlLoading(view, url);
      }
    }
  }
}
