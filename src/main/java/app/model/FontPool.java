package app.model;

import app.core.AppContext;
import logging.Logger;
import app.text.Font;

/**
 * Shared fonts for the user interface.
 */
public class FontPool {
    public static Font defaultBoldFont() {
        return createFont(2, true, -16777216);
    }

    public static Font createFont(int size, boolean isBold,
            int color) {
        return AppContext.getInstance().getFontManager().getFont(size,
                isBold, false, color, true);
    }

    public static Font plainFont(boolean large) {
        return getFont(large, false, -16777216);
    }

    public static Font getFont(boolean large, boolean isBold,
            int color) {
        // Small fonts are always size 1; large ones are size 2 only on large screens, so elsewhere
        // both are the same size.
        return createFont(large ? getLargeSize() : 1, isBold, color);
    }

    public static Font defaultPlainFont() {
        return createFont(2, false, -16777216);
    }

    public static Font boldFont(boolean large) {
        return getFont(large, true, -16777216);
    }

    private static int getLargeSize() {
        int i;

        try {
            // A NullPointerException from the context lookup is logged and gives size 1.
            i = AppContext.getInstance().isLargeScreen() ? 2 : 1;
        } catch (NullPointerException e) {
            Logger.log("GmmFontPool", e);
            i = 1;
        }

        return i;
    }

    public static Font greyFont(boolean large) {
        return getFont(large, false,
                -11842741
        );
    }

    public static Font largeFont(boolean isBold) {
        return createFont(3, isBold, -16777216);
    }
}
