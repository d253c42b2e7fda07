/*
 * Draws a two-state control either as a checkbox glyph (style 0) or as a gradient push button with
 * a centred caption (style 1). Pointer events pass through routePointer, which clears the armed
 * flag, and then handlePointerChild, which may set it again. At paint time, armed selects the
 * pressed look and checked picks the glyph.
 */
package ui;

import app.input.MotionSample;
import app.mapview.Theme;
import app.text.Font;
import app.text.Canvas2;
import app.text.GlyphProvider;
import app.text.TextLayout;
import ui.widget.Component;
import app.ui.WidgetPainter;

public class Button2 extends Component {
    private char checkedChar, uncheckedChar;
    private String caption;
    private Font font;
    private GlyphProvider iconRenderer;
    private boolean checked, armed;
    private int style;
    
    private char getGlyph() {
        return checked ? checkedChar : uncheckedChar;
    }
    
    private void paintCheckbox(Canvas2 g, int screenX, int screenY) {
        Theme th = Theme.current();
        // The check glyph is overlaid only while the control is armed and checked. It is centred
        // on the check area by shifting left and up by half the size difference, so a 20-pixel
        // glyph over a 14-pixel check is offset by 3.
        if (armed && checked) {
            int offsetX = (iconRenderer.getGlyphWidth(Theme.CHECK_GLYPH) - th.checkWidth()) / 2;
            int offsetY = (iconRenderer.getGlyphHeight(Theme.CHECK_GLYPH) - th.checkHeight()) / 2;
            iconRenderer.drawGlyph(Theme.CHECK_GLYPH, g, screenX - offsetX, screenY - offsetY);
        }
        iconRenderer.drawGlyph(getGlyph(), g, screenX + th.checkOffsetX(), screenY + th.checkOffsetY());
    }
    
    private void paintButton(Canvas2 g, int screenX, int screenY) {
        if (armed) {
            WidgetPainter.fillGradient(g, 0x7BABE1, 0x025EC6, screenX, screenY, getInnerWidth(),
                getInnerHeight());
            g.setColor(0xFFFFFFFF);
        } else {
            WidgetPainter.fillGradient(g, 0xF9FAFB, 0xC8CEDC, screenX, screenY, getInnerWidth(),
                getInnerHeight());
            g.setColor(0xFF4B4B4B);
        }
        g.drawRect(screenX, screenY, getInnerWidth(), getInnerHeight());
        
        int textX = (getInnerWidth() - font.stringWidth(caption)) / 2;
        int textY = (getInnerHeight() - font.getHeight()) / 2;
        TextLayout.drawTextFull(g, font, caption, screenX + textX, screenY + textY, new int[2],
            Theme.current().defaultStyle(), TextLayout.FONT_PROVIDER);
    }
    
    @Override
    protected int handlePointerChild(MotionSample e, int x, int y) {
        if (!e.isActionMove() && !e.isActionDown()) armed = true;
        // Returns 3 only for an event that is not up, lies inside and arrives while checked; every
        // other case returns -2.
        return e.isActionUp() ? -2 : e.isInside() ? (checked ? 3 : -2) : -2;
    }

    @Override
    protected void onPaint(Canvas2 g, int screenX, int screenY) {
        switch(style) {
        case 0:
            paintCheckbox(g, screenX, screenY);
            break;
        case 1:
            paintButton(g, screenX, screenY);
            break;
        }
    }
    
    @Override
    public int routePointer(MotionSample e, int x, int y) {
        // armed is cleared before every routed event, so it stays true only if handling this event
        // sets it again.
        armed = false;
        return super.routePointer(e, x, y);
    }
}
