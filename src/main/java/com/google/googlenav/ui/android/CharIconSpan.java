/*
 * A text span that draws an icon in place of the characters it covers. The last character of the
 * span is the glyph key. The glyph provider supplies the width and the line metrics, so the text
 * layout makes room for the icon and draws it vertically centred.
 */
package com.google.googlenav.ui.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import graphics.CanvasPainter;
import app.text.GlyphProvider;

/**
 * A {@link ReplacementSpan} that replaces a character with an icon.
 */
class CharIconSpan extends ReplacementSpan {
  /**
   * A single painter is reused for every draw call and is pointed at the current canvas each time.
   */
  private final CanvasPainter paintState = new CanvasPainter(null);
  private final GlyphProvider glyphs;

  public CharIconSpan(GlyphProvider glyphs) {
    this.glyphs = glyphs;
  }

  @Override
  public void draw(Canvas canvas, CharSequence text, int start, int end,
      float x, int top, int y, int bottom, Paint paint) {
    // The last character is used, so a two-character marker-plus-glyph span still draws the glyph
    // character.
    char c = text.charAt(end - 1);
    this.paintState.setCanvas(canvas);
    // Centres the glyph in the line. For example, top 0, bottom 30 and glyph height 20 give a y of
    // 5.
    int inset = (top + bottom - this.glyphs.getGlyphHeight(c)) / 2;
    this.glyphs.drawGlyph(c, this.paintState, (int) x, inset);
  }

  @Override
  public int getSize(Paint paint, CharSequence text, int start, int end,
      Paint.FontMetricsInt fi) {
    char c = text.charAt(end - 1);
    if (fi != null) {
      int height = this.glyphs.getGlyphHeight(c);
      // Setting top and ascent to minus the glyph height makes the line tall enough to hold the
      // icon.
      fi.top = -height;
      fi.ascent = -height;
    }
    return this.glyphs.getGlyphWidth(c);
  }
}
