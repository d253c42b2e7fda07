/*
 * A Linkify transform filter that ignores what was matched and returns one fixed URL for every
 * link it builds.
 */
package com.google.googlenav.ui.view.android;

import android.text.util.Linkify;

import java.util.regex.Matcher;

final class FixedUrlTransformFilter implements Linkify.TransformFilter {

  final PanelDialog owner;
  final String url;

  FixedUrlTransformFilter(PanelDialog owner, String url) {
    this.owner = owner;
    this.url = url;
  }

  @Override
  public String transformUrl(Matcher arg0, String text) {
    // The matcher and the matched text are not read; every match gets the URL passed to the
    // constructor.
    return url;
  }
}
