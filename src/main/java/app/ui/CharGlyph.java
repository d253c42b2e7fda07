/*
 * Adapts one character from a glyph provider to the Image interface, so a single glyph can be
 * measured and drawn wherever an Image is expected. Width, height and drawing each pass the stored
 * character to the provider. The transform methods return null, and getGraphics throws.
 */
package app.ui;

import app.text.Canvas2;
import app.text.GlyphProvider;
import app.text.Image;

public class CharGlyph implements Image {
    public final GlyphProvider font;
    public final char character;

    public CharGlyph(GlyphProvider font, char c) {
        this.font = font;
        character = c;
    }

    @Override
    public int getWidth() {
        return font.getGlyphWidth(character);
    }

    @Override
    public Image rotate(int heading) {
        return null;
    }

    @Override
    public Image scale(int width, int height) {
        return null;
    }

    @Override
    public Image scaleRegion(int x, int y, int width, int height, int targetWidth, int targetHeight) {
        return null;
    }

    @Override
    public void drawTo(Canvas2 canvas2, int i, int j) {
        // Drawing is left to the provider; the glyph keeps no pixels of its own, so getRgb has
        // nothing to copy.
        font.drawGlyph(character, canvas2, i, j);
    }

    @Override
    public void getRgb(int[] data, int offset, int scanlength, int x, int y, int width, int height) {
    }

    @Override
    public int getHeight() {
        return font.getGlyphHeight(character);
    }

    @Override
    public Canvas2 getGraphics() {
        throw new IllegalStateException();
    }

    @Override
    public void flush() {
    }
}
