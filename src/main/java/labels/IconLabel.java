package labels;

import app.text.Canvas2;
import app.text.GlyphProvider;
import app.ui.CharGlyph;
import app.ui.Widget;
import app.ui.WidgetContainer;

/**
 * A widget with one glyph of the icon font drawn at its left. The child takes the width beside
 * the glyph, and the focus and events go to it.
 */
public class IconLabel extends WidgetContainer {

    private final CharGlyph icon;
    private final Widget child;

    public IconLabel(GlyphProvider font, char glyph, Widget child) {
        this.icon = new CharGlyph(font, glyph);
        this.child = child;
        child.setPosition(icon.getWidth() + 4, 0);
        addChild(child);
        setSize(child.getRight(), Math.max(icon.getHeight(), child.getHeight()));
    }

    protected void onResized(int prevX, int prevY, int prevWidth, int prevHeight) {
        child.setWidth(Math.max(0, getWidth() - child.getX()));
        setHeight(Math.max(icon.getHeight(), child.getHeight()));
    }

    /**
     * Follows the height of the child.
     */
    protected void onChildBoundsChanged(Widget widget) {
        super.onChildBoundsChanged(widget);
        if (widget == child) {
            setHeight(Math.max(icon.getHeight(), child.getHeight()));
        }
    }

    protected void paintContent(Canvas2 canvas, int x, int y) {
        // The glyph is centred on the height of the row.
        icon.drawTo(canvas, x, y + (getHeight() - icon.getHeight()) / 2);
        super.paintContent(canvas, x, y);
    }
}
