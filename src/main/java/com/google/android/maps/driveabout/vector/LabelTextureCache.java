package com.google.android.maps.driveabout.vector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import app.maps.util.MapsUtils;

/**
 * This class creates, manages, and renders textures for labels.
 */
public class LabelTextureCache {

  /**
   * Fonts are matched by reference, not by value, so only this instance and boldFont select a
   * typeface in applyFont.
   */
  public static final FontStyle defaultFont = new FontStyle();

  public static final FontStyle boldFont = new FontStyle();

  /**
   * When false, bitmaps are recycled right after being loaded into a texture.
   */
  private boolean recycleBitmaps;

  /**
   * Paint used to measure or draw labels.
   */
  private final Paint fillPaint;

  /**
   * Paint used to stroke labels.
   */
  private final Paint strokePaint;

  /**
   * Glyph path use to draw labels. We keep it as a member variable to avoid
   * allocations during rendering.
   */
  private final Path glyphPath;

  /**
   * Texture cache.
   */
  private final TextureRecycler cache;

  public LabelTextureCache() {
    fillPaint = new Paint();
    fillPaint.setAntiAlias(true);
    fillPaint.setStyle(Paint.Style.FILL);
    strokePaint = new Paint();
    strokePaint.setAntiAlias(true);
    strokePaint.setStyle(Paint.Style.STROKE);
    glyphPath = new Path();
    cache = new TextureRecycler(48);
  }

  /**
   * Renders every line of the label into a fresh bitmap and loads it into a new texture. The halo
   * is 20% of the text size, truncated: a size of 16 gives a halo of 3.
   */
  private Texture createTexture(GlFrame glFrame, String text, FontStyle font,
                                int desiredSize, int labelColor, int haloColor,
                                Bitmap.Config config, boolean halo) {
    applyFont(font);
    fillPaint.setTextSize(desiredSize);
    int haloSize = halo ? (int) (desiredSize * .2f) : 0;

    float[] bounds = new float[2];
    String[] lines = measureLines(text, desiredSize, halo, bounds);

    // Round up the width and height, and add a pixel for a pessimistic
    // view of measureText.
    int width = (int) (Math.ceil(bounds[0]) + 1);
    int height = (int) Math.ceil(bounds[1]);

    // The bitmap is padded by Texture.roundUp, but the texture is loaded with the unpadded width
    // and height.
    Bitmap bitmap = Bitmap.createBitmap(Texture.roundUp(width, 8),
                                        Texture.roundUp(height, 8),
                                        config);
    // Clears the bitmap to transparent, so padding and pixels outside the glyphs stay empty.
    bitmap.eraseColor(0);

    Canvas canvas;
    canvas = new Canvas();
    canvas.setBitmap(bitmap);

    Paint.FontMetrics fontMetrics = fillPaint.getFontMetrics();
    int lineHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    int baseline = (int) Math.ceil(-fontMetrics.ascent);
    // Shifts the first baseline down by the halo, matching the haloSize * 2 that measureLines adds
    // to the height.
    baseline += haloSize;

    strokePaint.setColor(haloColor);
    // A stroke is centered on the path, so a width of twice the halo reaches haloSize beyond the
    // glyph outline.
    strokePaint.setStrokeWidth(haloSize * 2);
    fillPaint.setColor(labelColor);

    // A color of 0 turns that pass off entirely, and a zero-size halo skips the stroke.
    boolean drawStroke = haloColor != 0 && haloSize > 0;
    boolean drawFill = labelColor != 0;
    for (int i = 0; i < lines.length; i++) {
      // A single line starts at the halo offset. Several lines are each centered within the full
      // width, halo included.
      int left = lines.length == 1
                 ? haloSize
                 : (int) ((width - fillPaint.measureText(lines[i])) / 2f);
      drawLine(canvas, lines[i], left, baseline, drawStroke, drawFill);
      baseline += lineHeight;
    }

    Texture texture = new Texture(glFrame);
    texture.setPremultiplied(true);
    texture.load(bitmap, width, height);

    if (!recycleBitmaps)
      bitmap.recycle();
    return texture;
  }

  /**
   * Draws a line with optional stroke outline.
   */
  private void drawLine(Canvas canvas, String line, int left, int baseline,
                        boolean drawStroke, boolean drawFill) {
    // The line is turned into a glyph path once, and the same path is used
    // for both the halo stroke and the fill.
    fillPaint.getTextPath(line, 0, line.length(), left, baseline, glyphPath);
    // The stroke is drawn before the fill so that the fill covers the inner half of the halo.
    if (drawStroke) {
      canvas.drawPath(glyphPath, strokePaint);
    }
    if (drawFill) {
      canvas.drawPath(glyphPath, fillPaint);
    }
  }

  /**
   * Any other token leaves the typeface from the previous call on fillPaint.
   */
  private void applyFont(FontStyle font) {
    if (font == defaultFont) {
      fillPaint.setTypeface(Typeface.DEFAULT);
    } else if (font == boldFont) {
      fillPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }
  }

  /**
   * Split the label on newlines.
   * <p>
   * Uses {@link String#indexOf} to pick out the text between newlines, so no
   * regular expression objects are used during processing.
   *
   * @param text The text we're splitting
   * @return The array of lines, which are the substrings between newlines
   * inside the label text.
   */
  /* Package */ static String[] splitLines(String text) {
    // Yields the newline count plus one. "a\nb\n" gives "a", "b" and "", and "" gives a single
    // empty line.
    int strCount = 0;
    int index = 0;
    // Count strings on newline. If no newlines found, index will be -1.
    do {
      strCount++;
      index = text.indexOf('\n', index);
    } while (index++ != -1);

    // Fill lines with strings between newlines.
    String[] lines = new String[strCount];
    if (strCount == 1) {
      lines[0] = text;
    } else {
      index = 0;
      for (int i = 0; i < lines.length - 1; i++) {
        int nextIndex = text.indexOf('\n', index);
        lines[i] = text.substring(index, nextIndex);
        index = nextIndex + 1;
      }
      lines[lines.length - 1] = text.substring(index);
    }
    return lines;
  }

  /**
   * The caller must already have set the typeface and text size on fillPaint. dimensions needs at
   * least two slots: [0] receives the width and [1] the height.
   */
  private String[] measureLines(String text, int desiredSize, boolean halo,
                                float[] dimensions) {
    String[] lines = splitLines(text);
    float width = 0f;
    for (int i = 0; i < lines.length; i++) {
      width = Math.max(width, fillPaint.measureText(lines[i]));
    }
    Paint.FontMetrics fontMetrics = fillPaint.getFontMetrics();
    float height = lines.length * (fontMetrics.descent - fontMetrics.ascent);

    // An empty label gets no halo padding. At size 20 the halo is 4, so both width and height grow
    // by 8.
    if (halo && width > 0) {
      // Leave room for the halo on each side.
      int haloSize = (int) (desiredSize * .2f);
      width += haloSize * 2;
      height += haloSize * 2;
    }

    dimensions[0] = width;
    dimensions[1] = height;
    return lines;
  }

  public float measureText(String text, FontStyle font, int size) {
    applyFont(font);
    fillPaint.setTextSize(size);
    return fillPaint.measureText(text);
  }

  public Texture getTexture(GlFrame glFrame, String text, FontStyle font,
                            int desiredSize, int fillColor, int haloColor) {
    // Every color and size gets its own entry, so the same text in two colors takes two textures.
    LabelKey key = new LabelKey(text, font, desiredSize, fillColor, haloColor);
    Texture texture = (Texture) cache.get(key);
    if (texture == null) {
      boolean halo = haloColor != 0;
      Bitmap.Config config = Bitmap.Config.ARGB_8888;
      texture = createTexture(glFrame, text, font, desiredSize, fillColor,
                              haloColor, config, halo);
      cache.put(key, texture);
    }
    texture.retain();
    return texture;
  }

  /**
   * Clears the cache.
   */
  public void clear() {
    cache.evictAll();
  }

  public float[] measureBounds(String text, FontStyle font, int desiredSize,
                               boolean halo) {
    applyFont(font);
    fillPaint.setTextSize(desiredSize);
    float[] bounds = new float[2];
    measureLines(text, desiredSize, halo, bounds);
    return bounds;
  }

  public void trimCache() {
    // Halves the cache, but never trims below 8: 40 entries become 20, and 10 become 8.
    cache.trimToSize(Math.max(cache.size() / 2, 8));
  }

  /**
   * Measures the character widths of the given text, at the given size, with
   * an optional halo. Note that the array returned will have N+1 members, each
   * the start of a character, plus one just after the last character. In other
   * words, the width of the 3rd character will be <code>widths[2]-widths[1]
   * </code>.
   */
  public float[] getCharWidths(String text, FontStyle font, int desiredSize,
                               boolean halo) {
    // With text "ab" and widths 5 and 6, no halo gives [0, 5, 11]. With a halo of 4 the offsets
    // become [4, 9, 15], then [0, 9, 19].
    float haloSize = desiredSize * .2f;
    float[] widths = new float[text.length() + 1];
    if (widths.length != 0) {
      applyFont(font);
      fillPaint.setTextSize(desiredSize);
      fillPaint.getTextWidths(text, widths);

      // Turn the per-character widths into the offset at which each character
      // starts, indented by the halo size when a halo is drawn.
      float left = halo ? haloSize : 0;
      for (int i = 0; i < widths.length; i++) {
        float next = widths[i] + left;
        widths[i] = left;
        left = next;
      }

      // With a halo, the first and last entries also cover the halo on the
      // outer edges.
      if (halo) {
        widths[0] -= haloSize;
        widths[widths.length - 1] += haloSize;
      }
    }
    return widths;
  }

  @Override
  public void finalize() {
    // Warns and evicts if textures are still cached when the object is collected.
    if (cache.size() > 0) {
      MapsUtils.logWarning("TextureCache finalizer called with "
              + cache.size() + " entries.");
      clear();
    }
  }
}
