/*
 * Draws a string as one or more lines in a chosen font and color, with optional glyph effects,
 * alignment, first-line indent and right padding. Constructors split the text up front;
 * updateLines splits it again when the width changes on a multi-line or wrap-enabled widget, and
 * keeps the height at line count times lineHeight. Painting goes through drawLines, which places
 * each line by the alignment and draws it with drawLine.
 */
package app.ui;

import app.core.AppContext;
import app.text.Canvas2;
import app.text.Font;
import app.text.GlyphProvider;
import app.text.TextLayout;

public class TextWidget extends Widget
{
    private int rightPadding, maxLines, alignment, lineHeight;
    private String text, lines[];
    private boolean wrapEnabled;
    private GlyphProvider effects;
    private Font font;
    private int color, indent;
    
    /**
     * Width stays 0 and maxLines is unlimited; the single line is the raw text.
     */
    public TextWidget(Font font, String text) { 
        this.color = 0xFF000000; this.text = text;
        this.lines = new String[]{text}; 
        setHeight(font.getHeight());
        this.font = font;
        this.maxLines = Integer.MAX_VALUE;
        this.lineHeight = font.getHeight();
        this.alignment = getShadowOffset();
    }
    
    /**
     * Sized to the text's width and one line, the form TextBlock creates for each wrapped part.
     */
    public TextWidget(int x, int y, Font font, String text) { 
        super(x, y, font.stringWidth(text), font.getHeight()); 
        this.color = 0xFF000000; this.text = text;
        this.lines = new String[]{text};
        this.font = font; this.maxLines = 1;
        this.lineHeight = font.getHeight();
        this.alignment = getShadowOffset();
    }
    
    public TextWidget(int x, int y, int width, Font font, String text) {
        super(x, y, width, 0); this.color = 0xFF000000;
        this.text = text;
        this.lines = WidgetPainter.wrapLines(width, 0x7fffffff, font, text, 0, true);
        setHeight(this.lines.length * font.getHeight());
        this.font = font; this.maxLines = 0x7fffffff;
        this.lineHeight = font.getHeight();
        this.alignment = getShadowOffset();
    }
    
    private int measureSubstring(String string, int offset, int length) {
        string = string.substring(offset, offset + length);
        return TextLayout.measureText(this.font, string, 
                  this.effects, TextLayout.FONT_PROVIDER)[0];
    }
    
    private String ellipsize(String text, int width) {
        // Reserves the width of "..." and keeps the longest prefix that still fits: width 50 with
        // "..." at 9 leaves 41, and if 6 characters measure 44 the result is 5 characters plus
        // "...". Texts under 2 characters come back unchanged.
        if (this.font.stringWidth(text) > width) {
            int i = 2; width -= this.font.stringWidth("...");
            for (; i <= text.length(); i++)
                if (this.font.substringWidth(text, 0, i) > width)
                    return text.substring(0, i - 1) + "...";
        }
        return text;
    }
    
    // Initial alignment: 2 (right) when the app context requests it, otherwise 0
    private int getShadowOffset() {
        return (AppContext.getInstance() != null && AppContext.isRightToLeft())? 2:0;
    }
    
    @Override
    public int getPreferredWidth() {
        int width = 0;
        if(this.text != null) {
            int i = 0;
            do {
                int j = this.text.indexOf("\n", i);
                int l = (j != -1)? (j - i):(this.text.length() - i);
                width = Math.max(width, measureSubstring(this.text, i, l));
                if(j == -1) break;
                i = j + 1;
            } while(true);
        }
        return width;
    }
    
    @Override
    public int getPreferredHeight() {
        // The unlimited value is returned as is rather than multiplied, which would overflow.
        return (this.maxLines == 0x7fffffff)? 0x7fffffff:(this.maxLines * this.lineHeight);
    }

    public void updateLines() {
        String text = (this.text != null)? this.text:"";
        // A one-line widget ellipsizes only when wrapEnabled is set; otherwise the line keeps the
        // whole text.
        if (this.maxLines == 1)
            this.lines = new String[] { !this.wrapEnabled? 
                                        text:ellipsize(text, getWidth() - this.rightPadding) };
        else
            this.lines = WidgetPainter.wrapLines(getWidth() - this.rightPadding, this.maxLines,
                                    this.font, text, this.indent, true);
        setHeight(this.lines.length * this.lineHeight);
        refresh(); invalidate();
    }
    
    public void setAlignment(int alignment) {
        // Takes effect at the next paint; no repaint is requested here.
        this.alignment = alignment;
    }
    
    public void setEffects(GlyphProvider glyphProvider) {
        this.effects = glyphProvider;
    }
    
    protected void drawLine(Canvas2 canvas, String line, int x, int y) {
        canvas.setColor(this.color); canvas.setFont(this.font);
        int i = this.font.getColor();
        // The font's own color is swapped for this widget's color during the draw and restored
        // after, so other users of the font see no change.
        this.font.setColor(this.color);
        if(this.effects != null)
            TextLayout.drawTextFull(canvas, this.font, line, x, y, 
                    null, this.effects, TextLayout.FONT_PROVIDER);
        else
            canvas.drawString(line, x, y);
        this.font.setColor(i);
    }
    
    public String getText() { return this.text; }
    
    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
        // Recomputes the height from the current lines without splitting them again.
        setHeight(this.lines.length * lineHeight);
    }
    
    @Override
    protected void paintContent(Canvas2 canvas, int x, int y) {
        // drawLine changes the canvas color and font, so both are restored for later painting.
        int prev_color = canvas.getColor(); Font prev_font = canvas.getFont();
        drawLines(canvas, x, y);
        canvas.setColor(prev_color); canvas.setFont(prev_font);
    }
    
    public Font getFont() { return this.font; }
    
    public void setColor(int color) { this.color = color; }
    
    public int measureTextWidth() {
        int width = 0;
        for(int i = 0; i < this.lines.length; i++) {
            // Only the first line carries the indent.
            int w = i == 0? this.indent:0;
            w += TextLayout.measureText(this.font, this.lines[i], 
                        this.effects, TextLayout.FONT_PROVIDER)[0];
            if(w > width) width = w;
        }
        return width;
    }
    
    public TextWidget(int x, int y, int width, int maxLines, Font font, String text) {
        super(x, y, width, 0); this.color = 0xFF000000; 
        this.text = text;
        this.lines = WidgetPainter.wrapLines(width, maxLines, font, text, 0, true);
        setHeight(this.lines.length * font.getHeight());
        this.font = font; this.maxLines = maxLines;
        this.lineHeight = font.getHeight();
        this.alignment = getShadowOffset();
    }
    
    @Override
    protected void onResized(int prevX, int prevY, int prevWidth, int prevHeight) {
        // The width check keeps the setHeight inside updateLines from splitting the lines again.
        if(prevWidth != getWidth() && (maxLines > 1 || this.wrapEnabled))
            updateLines();
    }
    
    protected void drawLines(Canvas2 canvas, int x, int y) {
        int i, height = y + getHeight(), x1 = x;
        // Drawing stops at the widget's bottom edge.
        for(i = 0; i < this.lines.length && y < height; ) {
            // With width 100, rightPadding 10 and a 30-pixel line, alignment 1 gives x + 30 and
            // alignment 2 gives x + 60; other values keep the previous x1, which starts at x.
            switch(this.alignment) {
                case 1:
                    x1 = x + (((getWidth() - this.rightPadding) >> 1) -
                               (font.stringWidth(lines[i]) >> 1));
                    break;
                case 2:
                    x1 = x + (getWidth() - this.rightPadding - font.stringWidth(lines[i]));
            }
            // The first line is offset by the indent: to the left when right-aligned, otherwise to
            // the right together with rightPadding.
            if(i == 0) {
                switch(alignment) {
                    case 2:
                        drawLine(canvas, this.lines[i], x1 - this.indent, y);
                        i++;
                        break;
                    default:
                        drawLine(canvas, this.lines[i], x1 + this.rightPadding + this.indent, y);
                        i++;
                        break;
                }
            } else {
                drawLine(canvas, this.lines[i], x1, y);
                i++;
            }
            y += this.lineHeight;
        }
    }
    
    /**
     * Changing the width this way can reach onResized and split the lines again.
     */
    public void fitWidth() { setWidth(measureTextWidth()); }
    
    @Override
    public void onLayoutChanged(int width, int height) {
        // A changed layout width is capped at the preferred width; with effects, element 1 of the
        // first line's measurement becomes the line height.
        if(width != getWidth()) setWidth(Math.min(width, getPreferredWidth()));
        if(this.lines.length > 0 && this.effects != null)
            setLineHeight(TextLayout.measureText(this.font, this.lines[0], 
                          this.effects, TextLayout.FONT_PROVIDER)[1]);
    }
    
    @Override
    public String toString() { return super.toString(); }

}
