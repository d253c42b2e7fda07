/*
 * Holds an optional glyph provider. applyStyle wraps a template font in a FallbackFont with it, or
 * returns the template unchanged when none is set.
 */
package app.text;

public abstract class StyleDecorator implements StyleFactory {
	private GlyphProvider glyphs;

	public GlyphProvider getGlyphs() {
		return glyphs;
	}

	protected Font applyStyle(Font template) {
		return getGlyphs() == null ? template : new FallbackFont(
				template, getGlyphs());
	}

	public void setGlyphs(GlyphProvider glyphs) {
		this.glyphs = glyphs;
	}
}
