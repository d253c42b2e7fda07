/*
 * Base class holding the text, font and left and right padding for text widgets, with a padding
 * size that depends on whether the UI is in touch mode. Its width helpers subtract the padding so
 * subclasses size their lines consistently.
 */
package ui;

import app.core.AppContext;
import app.text.Font;
import ui.widget.Component;

/** A base class for text-based widget types. */
public abstract class Widget extends Component {
    protected String text;

    protected final Font font;

    protected int paddingLeft, paddingRight;

    public Widget(int x, int y, int width, int height, int paddingLeft,
            int paddingRight, Font font) {
        super(x, y, width, height);
        this.font = font;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
    }

    public static int getPadding() {
        // Touch interfaces use 8 pixels of padding; others use 2.
        return AppContext.getInstance().isTouchUi() ? 8 : 2;
    }

    protected int getLineWidth(int line) {
        return getContentWidth();
    }

    /**
     * Allows specification of a <code>String</code> to display.
     */
    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setPaddingLeft(int paddingLeft) {
        if (this.paddingLeft != paddingLeft) {
            this.paddingLeft = paddingLeft;
            // Reapplying the text lets subclasses that override setText rebuild width-dependent
            // state for the new padding.
            setText(this.text);
        }
    }

    protected int getContentWidth() {
        // For example, an inner width of 200 with paddings 4 and 6 leaves 188.
        return getInnerWidth() - paddingLeft - paddingRight - 2;
    }

    public int getOffset() {
        return Widget.getPadding();
    }

    @Override
    public boolean isInteractive() {
        return true;
    }
}
