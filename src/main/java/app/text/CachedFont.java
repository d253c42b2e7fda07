/*
 * Wraps a delegate font and corrects its vertical metrics by rendering sample text into an
 * offscreen image and finding the rows that receive ink. The constructor either measures or reuses
 * metrics that a shared Hashtable holds per name, packed into one Integer. Widths, colour and
 * drawing pass to the delegate, but drawn y positions and the ascent are shifted by the measured
 * descent plus the horizontal pad.
 */
package app.text;

import app.core.AppContext;
import java.util.Hashtable;

public class CachedFont implements Font {
    /**
     * descent is the first inked row minus the draw baseline 10; leading is the number of rows
     * from the first to the last inked row.
     */
    private int descent, leading, padY, padX;
    private final Font delegateFont;
    private final String text;

    CachedFont(Font delegate, String name, int padX, int padY, Hashtable cache, String str) {
        delegateFont = delegate;
        this.padX = padX;
        this.padY = padY;
        this.text = str;
        // Without a cache or a name the font measures on every construction, as wrapFont does.
        if (cache == null || name == null) {
            measure();
        }
        else {
            // Holding the cache lock across lookup, measure and store means each name is measured
            // once.
            synchronized (cache) {
                if (cache.containsKey(name)) {
                    loadMetrics(cache, name);
                }
                else {
                    measure();
                    storeMetrics(cache, name);
                }
            }
        }
    }

    private int identityX(int x) {
        return x;
    }

    /**
     * With descent -8 and padX 1, y 20 becomes 29.
     */
    private int adjustY(int y) {
        return (y - descent) + padX;
    }

    // Sample text whose rendered rows give the vertical extent of the font
    private String fontKey() {
        String lang = AppContext.getLanguage();
        if (lang != null) {
            if (lang.startsWith("zh") || AppContext.isCjkLocale()) {
                return "\u5bb5\u6e05\u8511Ag$" + text;
            }
            if (lang.equals("ko")) {
                return "\u5bb5\u6e05\u8511Ag$" + text;
            }
        }
        return new StringBuffer().append("ATbdqyg$").append(text).toString();
    }

    private void measure() {
        String text = fontKey();
        
        int sw = delegateFont.stringWidth(text) + 20;
        int sh = delegateFont.getHeight() + 20;
        Image img = AppContext.getInstance().getImageFactory().createImage(sw,
                sh);
        Canvas2 c = img.getGraphics();
        c.setFont(delegateFont);
        // Background is the inverse of the text colour so drawn pixels stand out
        c.setColor(delegateFont.getColor() ^ 0x00FFFFFF);
        c.fillRect(0, 0, sw, sh);
        int[] p = new int[sw + 1];
        // The background is read back from the image, so comparisons use the pixel value as the
        // image stores it.
        img.getRgb(p, 0, sw, 0, 0, sw, 1);
        int bg = p[0];
        c.setColor(delegateFont.getColor());
        c.drawString(text, 3, 10);
        // If no pixel differs, minY stays 127 and maxY 0, giving descent 117 and leading -126.
        int minY = 127, maxY = 0;
        for (int y = 0; y <sh; y++) {
            img.getRgb(p, 0, sw, 0, y, sw, 1);
            for (int x = 0; x < sw; x++) {
                if (p[x] != bg) {
                    minY = y < minY ? y : minY;
                    maxY = y;
                }
            }
        }
        descent = minY - 10;
        leading = maxY - minY + 1;
    }

    @Override
    public int getHeight() {
        // Leading 14 with both pads 1 gives a height of 16.
        return leading + padY + padX;
    }

    @Override
    public int charWidth(char ch) {
        return delegateFont.charWidth(ch);
    }

    @Override
    public int stringWidth(String str) {
        return delegateFont.stringWidth(str);
    }
    
    @Override
    public int substringWidth(String str, int offset, int len) {
        return delegateFont.substringWidth(str, offset, len);
    }
    
    @Override
    public void setColor(int color) {
        delegateFont.setColor(color);
    }

    void storeMetrics(Hashtable cache, String key) {
        // Descent goes in bits 8 to 15 and leading in bits 0 to 7, so descent -8 and leading 14
        // give 0xF80E.
        cache.put(key, new Integer((descent << 8) & 0xFF00 | leading & 0xFF));
    }
    
    @Override
    public void drawString(Canvas2 dest, String str, int x, int y) {
        delegateFont.drawString(dest, str, identityX(x), adjustY(y));
    }
    
    @Override
    public void drawSubstring(Canvas2 dest, String str, int offset, int length, int x, int y) {
        delegateFont.drawSubstring(dest, str, offset, length, identityX(x), adjustY(y));
    }
    
    @Override
    public int getColor() {
        return delegateFont.getColor();
    }
    
    void loadMetrics(Hashtable cache, String key) {
        int combined = ((Integer)cache.get(key)).intValue();
        // The byte casts restore signs, so 0xF80E reads back as -8 and 14; values outside
        // -128..127 do not round-trip.
        descent = (byte) (combined >> 8);
        leading = (byte) (combined & 0xff);
    }
    
    @Override
    public int getAscent() {
        return adjustY(delegateFont.getAscent());
    }
}
