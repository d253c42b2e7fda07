package com.google.googlenav.ui.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.text.Image;
import app.ui4.ComponentSpec;
import app.ui4.TextSpan;
import graphics.BitmapImage;

/**
 * Shows one ComponentSpec as a row: the left edge image, the styled text of its items, and the
 * right edge image. Layouts name it; adapters and dialogs bind specs to it.
 */
public class TemplateView extends LinearLayout {
  private final ImageView leftView;
  protected final TextView textView;
  private final ImageView rightView;
  private ComponentSpec spec;

  public TemplateView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL);
    leftView = new ImageView(context);
    textView = createTextView(context);
    rightView = new ImageView(context);
    addView(leftView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    addView(rightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
  }

  /**
   * The view that shows the text; subclasses may return an editable one.
   */
  protected TextView createTextView(Context context) {
    return new TextView(context);
  }

  /**
   * Shows the spec: its items as styled text and its edge images. A null spec, such as a header
   * without its second part, leaves the view empty.
   */
  public void bind(ComponentSpec spec) {
    if (spec == null) {
      setTemplate(null, false);
      return;
    }
    this.spec = spec;
    textView.setText(StyledTextBuilder.buildText(spec.items));
    showEdges();
  }

  /**
   * The spec shown, or null before the first bind.
   */
  public ComponentSpec getSpec() {
    return spec;
  }

  /**
   * Shows the bound spec again without rebuilding its text, so images that finished loading
   * since the bind appear.
   */
  public void recycle() {
    if (spec != null) {
      showEdges();
    }
  }

  /**
   * Binds the spec, or with a null spec leaves the view empty, hidden when hideEmpty is set.
   */
  public void setTemplate(ComponentSpec spec, boolean hideEmpty) {
    if (spec == null) {
      this.spec = null;
      textView.setText(null);
      leftView.setImageBitmap(null);
      rightView.setImageBitmap(null);
      setVisibility(hideEmpty ? View.GONE : View.VISIBLE);
    } else {
      bind(spec);
      setVisibility(View.VISIBLE);
    }
  }

  /**
   * Sets the Gravity of the text.
   */
  public void setAlignment(int gravity) {
    textView.setGravity(gravity);
  }

  private void showEdges() {
    showImage(leftView, spec.leftEdge);
    showImage(rightView, spec.rightEdge);
  }

  /**
   * A span shows its bitmap, or the image its colour source makes from its source; the view is
   * gone when there is none.
   */
  private static void showImage(ImageView view, TextSpan span) {
    Image image = null;
    if (span != null) {
      image = span.bitmap;
      if (image == null && span.source != null && span.colorSource != null) {
        image = span.colorSource.createView(span.source);
      }
    }
    if (image instanceof BitmapImage) {
      view.setImageBitmap(((BitmapImage) image).getBitmap());
      view.setVisibility(View.VISIBLE);
    } else {
      view.setImageBitmap(null);
      view.setVisibility(View.GONE);
    }
  }
}
