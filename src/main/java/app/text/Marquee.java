/*
 * Scrolls one line of text leftward through a band of fixed width. Scrolling starts 500 ms after
 * the first paint and loops every period milliseconds. Two copies, one cycle width apart, are
 * drawn so the text wraps round continuously.
 */
package app.text;

import app.core.AppContext;

public class Marquee {
    private long startTime = 0L;
    private final Font font;
    private final int color;
    private final String text;
    private final int width;
    private final int period;
    private int scrollOffset;
    
    public Marquee(Font font, String text, int width, int color) {
        super();
        this.font = font;
        this.color = color;
        this.text = text;
        this.width = width;
        // Eight characters per second: a 9-character text gives (9 + 7) * 1000 / 8 = 2000 ms, and
        // the period is never below 875, so it is never zero.
        this.period = 1000 * (text.length() + "       ".length()) / 8;
        this.scrollOffset = font.stringWidth(text) +
                font.stringWidth("       ");
    }
    
    public void reset() {
        startTime = 0;
    }
    
    public void paint(Canvas2 c, int x_,int y_) {
        long t = AppContext.getInstance().getClock().now();
        if (startTime == 0) {
            startTime = 500 + t;
        }
        // After 500 ms with period 2000 and scrollOffset 200, the offset is 50.
        int offset =
          (int) (t < startTime ? 0 : (t - startTime) % period)
             * scrollOffset / period;
        c.setColor(color);
        int savedClipX = c.getClipX();
        int savedClipWidth = c.getClipWidth();
        // Only x and width change; clip y and height stay as read.
        c.setClip(x_, c.getClipY(), width, c.getClipHeight());
        font.drawString(c, text, x_-offset, y_);
        font.drawString(c, text, x_+scrollOffset-offset, y_);
        c.setClip(savedClipX, c.getClipY(),savedClipWidth,  c.getClipHeight());
    }
}
