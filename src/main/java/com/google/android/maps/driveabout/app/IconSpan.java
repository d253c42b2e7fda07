/*
 * Draws a drawable inline in text, sized either in proportion to the font or to a fixed size, and
 * widens line metrics so the icon fits. updateMetrics caches the geometry per text size and scale,
 * and both getSize and draw call it. chooseHeight reads the cached values without refreshing them,
 * so it depends on an earlier getSize.
 */
package com.google.android.maps.driveabout.app;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.LineHeightSpan;
import android.text.style.ReplacementSpan;

public class IconSpan extends ReplacementSpan implements LineHeightSpan {
  private final Drawable drawable;
  /**
   * A value above 0 means the icon scales with the font; the fixed-size constructor sets -1.
   */
  private final float heightRatio;
  private float cachedTextSize;
  private float cachedTextScale;
  private int width;
  private int height;
  private int baseline;
  private int topExtent;
  private int bottomExtent;
  private int lineTop;

  public IconSpan(Drawable drawable, float scaleWithFont) {
    // Filtering smooths the bitmap when it is scaled to the span size.
    if (drawable instanceof BitmapDrawable) {
      ((BitmapDrawable) drawable).setFilterBitmap(true);
    }
    this.drawable = drawable;
    this.heightRatio = scaleWithFont;
  }

  public IconSpan(Drawable drawable, float w, float h) {
    if (drawable instanceof BitmapDrawable) {
      ((BitmapDrawable) drawable).setFilterBitmap(true);
    }
    this.drawable = drawable;
    heightRatio = -1.0f;
    // Sizes round up, so 12.2 becomes 13.
    width = (int) Math.ceil(w);
    height = (int) Math.ceil(h);
  }

  /**
   * Recomputes only when text size or horizontal scale changes. For example, ratio 1.2 at text
   * size 20 gives height 24; a 32 by 16 drawable at scale 1 then gets width 48.
   */
  private void updateMetrics(Paint paint) {
    if ((paint.getTextSize() == cachedTextSize)
        && (paint.getTextScaleX() == cachedTextScale)) {
      return;
    }
    cachedTextSize = paint.getTextSize();
    cachedTextScale = paint.getTextScaleX();
    if (heightRatio > 0.0f) {
      height = (int) Math.ceil(heightRatio * cachedTextSize);
      width = (int) Math.ceil((float) height
          * drawable.getIntrinsicWidth()
          / drawable.getIntrinsicHeight() * cachedTextScale);
    }
    Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
    // Centers the icon on the text's ascent and descent. For ascent -16, descent 4 and height 24,
    // the baseline is 6 and lineTop is -18, so both center at -6.
    baseline = (metrics.ascent + metrics.descent + height) / 2;
    lineTop = baseline - height;
    // Carries over any leading the font has beyond ascent and descent.
    topExtent = lineTop + metrics.top - metrics.ascent;
    bottomExtent = baseline + metrics.bottom - metrics.descent;
  }

  @Override
  public void chooseHeight(CharSequence s, int start, int end,
      int fixedSpanTop, int fixedSpanBottom, Paint.FontMetricsInt fm) {
    // Metrics only grow: ascent and top move up, and descent and bottom move down.
    if (fm.ascent > lineTop) {
      fm.ascent = lineTop;
    }
    if (fm.descent < baseline) {
      fm.descent = baseline;
    }
    if (fm.top > topExtent) {
      fm.top = topExtent;
    }
    if (fm.bottom < bottomExtent) {
      fm.bottom = bottomExtent;
    }
  }

  @Override
  public void draw(Canvas canvas, CharSequence s, int start, int end,
      float fixedSpanLeft, int fixedSpanTop, int textBaseline, int textBottom,
      Paint paint) {
    canvas.save();
    updateMetrics(paint);
    drawable.setBounds(0, 0, width, height);
    canvas.translate(fixedSpanLeft, lineTop + textBaseline);
    drawable.draw(canvas);
    canvas.restore();
  }

  /**
   * Equality and hashCode use only the drawable and heightRatio, not any fixed width or height.
   */
  @Override
  public boolean equals(Object object) {
    if (object instanceof IconSpan) {
      IconSpan other = (IconSpan) object;
      return other.drawable.equals(drawable) &&
          (other.heightRatio == heightRatio);

    }
    return false;
  }

  @Override
  public int getSize(Paint p, CharSequence text, int start, int end,
      Paint.FontMetricsInt fm) {
    updateMetrics(p);
    // fm may be null when only the width is wanted.
    if (fm != null) {
      fm.ascent = lineTop;
      fm.descent = baseline;
      fm.top = topExtent;
      fm.bottom = bottomExtent;
    }
    return width;
  }

  @Override
  public int hashCode() {
    int result = drawable.hashCode();
    return 31 * result + Float.floatToIntBits(heightRatio);
  }
}
