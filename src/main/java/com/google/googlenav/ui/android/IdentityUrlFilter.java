package com.google.googlenav.ui.android;

import android.text.util.Linkify;

import java.util.regex.Matcher;

/**
 * Simple filter that returns the matched text verbatim.
 */
final class IdentityUrlFilter implements Linkify.TransformFilter {
  @Override
  public String transformUrl(Matcher match, String url) {
    // Each link's URL is exactly the matched text, unchanged.
    return url;
  }
}
