package app.text;

/**
 * Ask for a font with specific style.
 */
public interface StyleFactory {
	/**
	 * Returns a font for the given size, weight, slant and ARGB colour.
	 */
	Font getFont(int size, boolean bold, boolean italic, int argb, boolean canonical);
}
