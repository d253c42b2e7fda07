/*
 * Holds a char code and key together with encoded image bytes. getBitmap decodes the bytes into an
 * Image on its first call and returns that same Image on later calls.
 */
package app.ui4;

import app.core.AppContext;
import app.text.Image;

public class LazyGlyph {

  final GlyphCache owner;
  Image bitmap;
  char code;
  long key;
  byte[] data;

  LazyGlyph(GlyphCache owner, byte[] data, long key, char charCode) {
    this.owner = owner;
    this.bitmap = null;
    this.code = charCode;
    this.key = key;
    this.data = data;
  }

  final Image getBitmap() {
    if (this.bitmap == null)
      this.bitmap = AppContext.getInstance().getImageFactory().createImage(this.data, 0, this.data.length);

    return this.bitmap;
  }

  final char getCode() {
    return this.code;
  }
}
