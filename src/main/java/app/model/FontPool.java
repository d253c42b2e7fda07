/*
 * Builds fonts through the app-wide font manager from a numeric size, a bold flag and a color.
 * Every helper goes through createFont, which always passes the same two fixed flags (false, then
 * true) along with those values. Helpers with a large flag use size 1, or the screen-dependent
 * size from getLargeSize when large is set. A missing app context only changes the chosen size; it
 * never stops a font from being returned.
 */
package app.model;

import app.core.AppContext;
import logging.Logger;
import app.text.Font;

/**
 * Shared fonts for the user interface.
 */
public class FontPool {
    /** Size 2, plain or bold. */
    public static Font getRegularFont(boolean isBold) {
        return createFont(2, isBold, -16777216);
    }

    public static Font createFont(int size, boolean isBold,
            int color) {
        // The fourth argument is the color integer as given; the false and true flags are the same
        // for every font this class returns.
        return AppContext.getInstance().getFontManager().getFont(size,
                isBold, false, color, true);
    }

    public static Font plainFont(boolean large) {
        return getColoredFont(large, false, -16777216);
    }

    public static Font getColoredFont(boolean large, boolean isBold,
            int color) {
        // On a small screen getLargeSize returns 1, so large and small requests both get size 1.
        return createFont(large ? getLargeSize() : 1, isBold, color);
    }

    public static Font getDefaultFont() {
        return createFont(2, false, -16777216);
    }

    public static Font boldFont(boolean large) {
        return getColoredFont(large, true, -16777216);
    }

    private static int getLargeSize() {
        int i;

        // A NullPointerException while reading the screen type is logged and falls back to size 1.
        try {
            i = AppContext.getInstance().isLargeScreen() ? 2 : 1;
        } catch (NullPointerException e) {
            Logger.log("GmmFontPool", e);
            i = 1;
        }

        return i;
    }

    public static Font greyFont(boolean large) {
        return getColoredFont(large, false,
                -11842741
        );
    }

    public static Font getLargeFont(boolean isBold) {
        return createFont(3, isBold, -16777216);
    }

    /** Size 1, the small size of getColoredFont. */
    public static Font getSmallFont(boolean isBold) {
        return getColoredFont(false, isBold, -16777216);
    }

    /** The smallest size, 0. */
    public static Font getTinyFont() {
        return createFont(0, false, -16777216);
    }

    /** Size 4, above getLargeFont. */
    public static Font getExtraLargeFont(boolean isBold) {
        return createFont(4, isBold, -16777216);
    }
}
