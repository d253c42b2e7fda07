/*
 * Produces fonts from another factory wrapped in CachedFont, so that fonts with the same language,
 * mode, style and prefix share measured vertical metrics through one cache.
 */
package app.text;

import app.core.AppContext;
import java.util.Hashtable;

public class FontFactory implements StyleFactory {
    private StyleFactory delegate;
    private Hashtable cache;

    /**
     * Fonts come from the delegate; their measured metrics are shared through one cache.
     */
    public FontFactory(StyleFactory delegate) {
        this.delegate = delegate;
        this.cache = new Hashtable();
    }
    
    /**
     * No cache or name is passed, so each call renders and measures again; x and y become the
     * horizontal and vertical pads.
     */
    public static Font wrapFont(Font font, String text, int x, int y) {
        return new CachedFont(font, null, x, y, null, text);
    }
    
    /**
     * Static, so a change affects the keys and sample text of all fonts created afterwards by any
     * factory.
     */
    private static String prefix = "";
    public static void setPrefix(String newPrefix) {
        prefix = newPrefix;
    }
    
    @Override
    public Font getFont(int mode, boolean bold, boolean italic, int size, boolean antialias) {

        int padX = (mode == 3) ? 3 : (mode == 2) ? 2 : 1;
        Font font = delegate.getFont(mode, bold, italic, size, antialias);
        String name = AppContext.getLanguage();
        // Size and antialias are not part of the key, so fonts differing only in these reuse one
        // measurement.
        String npref = name + '_' + mode + '_' + bold + '_' + italic + '_' + prefix;
        return new CachedFont(font, npref, padX, 1, cache, prefix);
    }
}
