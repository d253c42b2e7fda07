/*
 * Supplies glyphs per character, with their size and image, for drawing in place of font text.
 */
package app.text;

public interface GlyphProvider {
    String getName();
    boolean hasGlyph(char c);
    boolean drawGlyph(char c, Canvas2 canvas, int x, int y);
    int getGlyphWidth(char c);
    int getGlyphHeight(char c);
    Image getGlyphImage(char c);
}
