/*
 * Holds either a glyph bitmap or a DrawableHolder with its LayoutFactory, plus an optional action.
 * All fields are final, and the private constructor leaves the static factories as the only way to
 * build one. Each factory returns null instead of a span for empty text or a null bitmap or
 * source, so callers must check the result.
 */
package app.ui4;

import app.dialogs.ActionArgs;
import app.text.GlyphProvider;
import app.text.Image;
import html.TextUtil;

public class TextSpan {

  public final ActionArgs action;
  public final LayoutFactory colorSource;
  public final Image bitmap;
  public final DrawableHolder source;

  private TextSpan(Image bitmap, DrawableHolder source, LayoutFactory colorSource, ActionArgs action) {
    this.action = action;
    this.bitmap = bitmap;
    this.source = source;
    this.colorSource = colorSource;
  }

  public static TextSpan ofText(String text, GlyphProvider provider) {
    return TextUtil.isEmpty(text) ? null : new TextSpan(glyphFor(text, provider), null, null, null);
  }

  public static TextSpan ofTextWithAction(String text, GlyphProvider provider, ActionArgs action) {
    return TextUtil.isEmpty(text) ? null : new TextSpan(glyphFor(text, provider), null, null, action);
  }

  public static TextSpan ofSource(DrawableHolder source, LayoutFactory colorSource) {
    return (source == null) ? null : new TextSpan(null, source, colorSource, null);
  }

  public static TextSpan ofBitmap(Image bitmap) {
    return (bitmap == null) ? null : new TextSpan(bitmap, null, null, null);
  }

  public static TextSpan ofBitmapWithAction(Image bitmap, ActionArgs action) {
    return (bitmap == null) ? null : new TextSpan(bitmap, null, null, action);
  }

  private static Image glyphFor(String text, GlyphProvider provider) {
    // Text of length 1 renders its only char. Longer text renders only charAt(1), so "ab" yields
    // the image for 'b'.
    return provider.getGlyphImage(text.length() == 1 ? text.charAt(0) : text.charAt(1));
  }

}
