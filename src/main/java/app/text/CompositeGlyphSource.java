/*
 * Combines several glyph providers into one. Each glyph query is answered by the first provider in
 * array order that has the glyph, so earlier providers override later ones. findSource does the
 * lookup and remembers the chosen provider per character, and every query method goes through it.
 */
package app.text;

import java.util.Hashtable;

/**
 * Delegates to the first source with a glyph.
 *
 * @see GlyphProvider
 */
public class CompositeGlyphSource implements GlyphProvider {
	private final GlyphProvider[] sources;
	private Hashtable cache = new Hashtable();

	public CompositeGlyphSource(GlyphProvider hi, GlyphProvider lo) {
		this(new GlyphProvider[] { hi, lo });
	}

	public CompositeGlyphSource(GlyphProvider[] sources) {
		this.sources = sources;
		setup();
	}

	private void setup() {
	}

	/**
	 * Only hits are cached, so a character that no provider has is searched for again on each
	 * call. Cached entries are never cleared.
	 */
	private GlyphProvider findSource(char symbol) {
		Character c = new Character(symbol);
		GlyphProvider glyphSource = (GlyphProvider) cache.get(c);
		if (glyphSource == null) {
			for (int idx = 0; idx < sources.length; ++idx) {
				if (sources[idx].hasGlyph(symbol)) {
					glyphSource = sources[idx];
					cache.put(c, glyphSource);
					break;
				}
			}
		}
		return glyphSource;
	}

	@Override public String getName() {
		StringBuffer name = new StringBuffer();
		for (int idx = 0; idx < sources.length; ++idx) {
			name.append(sources[idx].getName());
		}
		return name.toString();
	}

	@Override public boolean hasGlyph(char symbol) {
		return findSource(symbol) != null;
	}

	@Override public boolean drawGlyph(char symbol, Canvas2 g2, int x, int y) {
		GlyphProvider source = findSource(symbol);
		if (source == null) return false;
		// Returns true whenever a provider was found, whatever the provider's drawGlyph returned.
		source.drawGlyph(symbol, g2, x, y);
		return true;
	}

	@Override public int getGlyphWidth(char symbol) {
		GlyphProvider source = findSource(symbol);
		// With no provider for the symbol, the last source's width is used, so at least one source
		// is needed.
		return source != null ? source.getGlyphWidth(symbol) :
				sources[sources.length - 1].getGlyphWidth(symbol);
	}

	@Override public int getGlyphHeight(char symbol) {
		GlyphProvider source = findSource(symbol);
		return source != null ? source.getGlyphHeight(symbol) :
				sources[sources.length - 1].getGlyphHeight(symbol);
	}

	@Override public Image getGlyphImage(char symbol) {
		GlyphProvider source = findSource(symbol);
		return source != null ? source.getGlyphImage(symbol) : null;
	}
}
