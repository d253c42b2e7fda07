/*
 * Extends the template row with a trailing text view, placed after the right edge image, that
 * shows the bound spec's second key as styled text, or nothing when the spec or its second key is
 * null.
 */
package com.google.googlenav.ui.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.ui4.ComponentSpec;
import app.ui4.NamedKey;

/**
 * A TemplateView with a second text at its right end: the spec's second key.
 */
public class TemplateViewWithRightText extends TemplateView {
  private final TextView rightText;

  public TemplateViewWithRightText(Context context, AttributeSet attrs) {
    super(context, attrs);
    rightText = new TextView(context);
    addView(rightText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
  }

  @Override
  public void bind(ComponentSpec spec) {
    super.bind(spec);
    // The second key is wrapped in a one-element array because buildText takes an array of keys.
    rightText.setText(spec == null || spec.second == null ? null
        : StyledTextBuilder.buildText(new NamedKey[] {spec.second}));
  }
}
