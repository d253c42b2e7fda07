/*
 * Maps a character to the font used for it and reports whether such a font exists.
 */
package app.text;

public interface FontProvider {
    boolean hasFont(char c);
    Font getFontFor(char c);
}
