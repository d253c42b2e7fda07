package app.text;

public class FallbackFont implements Font {
    private static final int[] scratch = new int[2];
    private final GlyphProvider glyphs;
    private final Font primary;

    public FallbackFont(Font primary, GlyphProvider glyphs) {
        this.primary = primary;
        this.glyphs = glyphs;
    }

    @Override
    public int getHeight() {
        return primary.getHeight();
    }

    @Override
    public int charWidth(char c) {
        if (c == '\u0001') {
            return 0;
        }
        return primary.charWidth(c);
    }
    
    @Override
    public int stringWidth(String str) {
        synchronized (scratch) {
            TextLayout.drawTextFull(null, primary, str, 0, 0, scratch, glyphs, TextLayout.FONT_PROVIDER);
            return scratch[0];
        }
    }
    
    @Override
    public int substringWidth(String str, int offset, int len) {
        synchronized (scratch) {
            TextLayout.drawText(null, primary, str, offset, len, 0, 0, scratch, glyphs, TextLayout.FONT_PROVIDER);
            return scratch[0];
        }
    }
    
    @Override
    public void setColor(int color) {
        primary.setColor(color);
    }
    
    @Override
    public void drawString(Canvas2 dest, String str, int x, int y) {
        Font cf = dest.getFont();
        try {
            TextLayout.drawTextFull(dest, primary, str, x, y, null, glyphs, TextLayout.FONT_PROVIDER);
        } finally {
            dest.setFont(cf);
        }
    }
    
    @Override
    public void drawSubstring(Canvas2 dest, String str, int offset, int length, int x, int y) {
        Font cf = dest.getFont();
        try {
            TextLayout.drawText(dest, primary, str, offset, length, x, y, null, glyphs, TextLayout.FONT_PROVIDER);
        } finally {
            dest.setFont(cf);
        }
    }
    
    @Override
    public int getColor() {
        return primary.getColor();
    }
    
    @Override
    public int getAscent() {
        return primary.getAscent();
    }
}
