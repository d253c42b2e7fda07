/*
 * Serves glyphs cut from one horizontal image strip divided into equal-width cells, one per
 * character of chars, in order. The strip is either given directly or loaded by resource name.
 * getIcons builds the cells lazily through loadStrip and splitStrip. invalidate discards them, so
 * the next glyph request rebuilds them and reloads a named resource.
 */
package app.text;

import app.core.AppContext;
import app.core.Invalidatable;
import app.core.PersistentStore;
import java.io.IOException;

/**
 * Fallback font that looks up symbol glyphs from one image strip.
 *
 * @see FallbackFont
 */
public final class StripFont implements Invalidatable, GlyphProvider {
	private final Image strip;
	private volatile Image[] icons;
	private final String resourceName;
	private final String chars;

	public StripFont(String stripRef, String chars) {
		this(stripRef, null, chars);
	}

	private StripFont(String stripRef, Image strip, String chars) {
		this.strip = strip;
		this.resourceName = stripRef;
		this.chars = chars;
		if (strip == null && resourceName != null) {
			PersistentStore.register(this);
		}
	}

	public StripFont(Image strip, char chars) {
		this(strip, String.valueOf(chars));
	}

	public StripFont(Image strip, String chars) {
		this(null, strip, chars);
	}

	private Image cropIcon(Image strip, int index) {
		Image crop;
		if (chars.length() == 1) crop = strip;
		else {
			// A strip 48 wide with chars "abc" gives cells 16 wide, so index 1 takes x 16 to 31 at
			// full height and the same size. A single character uses the whole strip.
			int width = strip.getWidth() / chars.length();
			int height = strip.getHeight();
			crop = strip.scaleRegion(index * width, 0, width, height, width, height);
		}
		return crop;
	}

	private void splitStrip(Image image) {
		Image[] glyphs = new Image[chars.length()];
		for (int idx = 0; idx < glyphs.length; ++idx) {
			glyphs[idx] = cropIcon(image, idx);
		}
		// The array is assigned only after it is filled, so a reader of the volatile field sees
		// either null or a complete array.
		icons = glyphs;
	}

	private Image[] getIcons() {
		if (icons == null) {
			loadStrip();
		}
		return icons;
	}

	@Override public String getName() {
		return chars;
	}

	@Override public boolean hasGlyph(char symbol) {
		return chars.indexOf(symbol) >= 0;
	}

	@Override public boolean drawGlyph(char symbol, Canvas2 g2, int x, int y) {
		Image img = getGlyphImage(symbol);
		if (img == null) return false;
		g2.drawImage(img, x, y);
		return true;
	}

	@Override public int getGlyphWidth(char symbol) {
		return hasGlyph(symbol) ? getGlyphImage(symbol).getWidth() : -1;
	}

	@Override public int getGlyphHeight(char symbol) {
		return hasGlyph(symbol) ? getGlyphImage(symbol).getHeight() : -1;
	}

	@Override public Image getGlyphImage(char symbol) {
		int index;
		Image icon;
		if (hasGlyph(symbol)) {
			// When chars holds a character twice, indexOf finds the first, so later cells for that
			// character are never used.
			index = chars.indexOf(symbol);
			icon = index < 0 ? null : getIcons()[index];
		} else icon = null;
		return icon;
	}

	protected void loadStrip() {
		Image stripImg = strip;
		if (stripImg == null && resourceName != null) {
			try {
				stripImg = AppContext.getInstance().getImageFactory().loadImage(resourceName);
			} catch (IOException e) {
				throw new RuntimeException(e.toString());
			}
		}
		if (stripImg == null) return;
		// A width not divisible by the character count is rejected, for example 50 pixels for
		// three characters.
		if (stripImg.getWidth() % chars.length() != 0) {
			throw new RuntimeException("Image strip " +
					(resourceName == null ? "" : '\'' + resourceName + '\'') +
					" width " + stripImg.getWidth() + " is not " +
					"divisible by number of icons " + chars.length());
		}
		splitStrip(stripImg);
	}

	@Override public void invalidate(boolean array) {
		icons = null;
	}
}
