package app.ui4;

import app.text.Canvas2;
import app.text.Font;
import app.model.FontPool;
import app.ui.WidgetPainter;

/*
 *
 * This class provides methods to draw the list to canvas.
*/

public class ListRenderer{
    /* Color to use for the text rendering */
    private final static int COLOR = 0xffff0000;
    
    private static Font sharedPaint = null;
    private ListRenderer() {
        // not instantiable
    }
    /**
     * Draws a rectangle of the given thickness and length, vertical or
     * horizontal, then resets the color to 0.
     */
    public static void drawSegment(Canvas2 g, int alpha, int x, int y, int thickness, int length, boolean vertical) {
        if(length == 0) {
            // Nothing to draw for zero length
            return;
        }
        g.setColorWithAlpha(alpha);
        if(vertical) {
            g.fillRect(x, y, thickness, length);
        } else {
            g.fillRect(x, y, length, thickness);
        }
        g.setColor(0);
    }


   /**
     * Draw a textual list of items, followed by the last numbered lines of
     * the wrapped header that fit in the given height.
     * 
     * @param height
     *            the height available for drawing
     */
    public static void drawTextList(Canvas2 g, int height, String[] buttons,
            String header) {

        // The font is created on the first call and shared by all later calls.
        if (sharedPaint == null) {
            sharedPaint = FontPool.createFont(1, false, COLOR);
        }

        g.setFont(sharedPaint);
        int lineHeight = sharedPaint.getHeight();
        
        int xloc = 15, yloc = 0;
        for (String button : buttons) {
          g.drawString(button, xloc, yloc);
          yloc += lineHeight;
        }
        // Header text starts at x = 25, so it gets the screen width less 25.
        int bodyWidth = UiHelper.getInstance().getWidth() - 25;
        String lines[] = WidgetPainter.wrapLines(bodyWidth,
            // no need to wrap on height, determined below
            Integer.MAX_VALUE, sharedPaint, header, 0, true);
        // One line is held back: height 100, yloc 40 and lineHeight 10 give 5 lines. When the
        // result is negative, no header line is drawn.
        int linesFit = (height - yloc) / lineHeight - 1;

        // Only the last linesFit lines are shown; earlier ones are dropped.
        for (int i = Math.max(0, lines.length - linesFit); i < lines.length; i++) {
          g.drawString(String.valueOf(i % 100), 5, yloc);
          g.drawString(lines[i], 25, yloc);
          yloc += lineHeight;
        }
    }
}
