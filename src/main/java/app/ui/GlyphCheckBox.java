/*
 * A check box whose box is drawn from one of two character glyphs made by a GlyphProvider, chosen
 * on each paint by the current checked state. The constructor rejects glyphs that are not square
 * or not the same size as each other, so one stored size can serve as the box size for both
 * states.
 */
package app.ui;

import app.text.Canvas2;
import app.text.Font;
import app.text.GlyphProvider;

public class GlyphCheckBox extends CheckBox {
  private final CharGlyph checkedImage;
  private final CharGlyph uncheckedImage;
  private final int size;

  public GlyphCheckBox(Font font, String label, GlyphProvider provider, char checkedChar, char uncheckedChar) {
    super(font, label);
    checkedImage = new CharGlyph(provider, checkedChar);
    uncheckedImage = new CharGlyph(provider, uncheckedChar);
    // Taking the size from the checked glyph is enough because the checks below make both glyphs
    // equal squares.
    size = checkedImage.getWidth();
    if (size != checkedImage.getHeight())
      throw new IllegalArgumentException("checked image is not square");
    if (uncheckedImage.getWidth() != uncheckedImage.getHeight())
      throw new IllegalArgumentException("unchecked image is not square");
    if (size != uncheckedImage.getWidth())
      throw new IllegalArgumentException("images are not the same size");
  }

  @Override
  protected int getBoxSize() {
    return size;
  }

  @Override
  protected void paintBox(Canvas2 canvas, int x, int y) {
    final CharGlyph image = isChecked() ? checkedImage : uncheckedImage;
    image.drawTo(canvas, x, y);
  }
}
