package ui;

import app.core.AppContext;
import app.input.KeyPress;
import app.input.MotionSample;
import app.mapview.SuggestMovementMethod;
import app.mapview.Theme;
import app.text.Font;
import app.text.Canvas2;
import app.text.Marquee;
import ui.widget.Component;
import app.ui.WidgetPainter;

/**
 * A simple widget to list labels with associated text that is part of a link.
 */
public class LabelField extends Component {
    private static final String SEPARATOR = " \u0001"
        + Theme.separator;

    private final int rightPadding;

    private final String link;

    private final String text;

    private final String truncationMark;

    private final Font font;

    private final SuggestMovementMethod model;

    private Marquee layout;

    /** 1 when the platform lays text out right to left, else 0. */
    private static int rtlMode;
    
    public LabelField(
        int x, int y, int width, Font font, String text,
        String link, int rightPadding, SuggestMovementMethod model) {
        super(x, y, width, font.getHeight() + Widget.getPadding() * 2);
        this.font = font;
        this.text = text;
        this.rightPadding = rightPadding;
        this.model = model;

        String protocol;
        String host;
        if ((link.startsWith("/"))) {
            protocol = AppContext.getInstance().getServerUrl().substring(5);
            host = link;
            link = "gmm:" + protocol + host;
        }
        
        this.link = link;
        this.truncationMark = (link.startsWith("gmm:") ||
            link.startsWith("data:,")) ? "" : SEPARATOR;

        buildLabel();

        AppContext.getInstance();
        if (AppContext.isRightToLeft()) {
            rtlMode = 1;
        } else {
            rtlMode = 0;
        }
    }

    /** @return Width of two characters */
    public static int getCharWidthHint(Font f) {
        return f.stringWidth("XX");
    }

    private String truncate(int maxWidth) {
        String result;
        int width = maxWidth - font.stringWidth(truncationMark);
        int truncIndex = -1;
        if (font.stringWidth(text) > width) {
            String truncateToken = "...";
            width -= font.stringWidth(truncateToken);
            for (int i = 2; i < text.length(); i++) {
                if (font.substringWidth(text, 0, i) > width) {
                    truncIndex = i - 1;
                    break;
                }
            }
            if (truncIndex == -1) {
                result = text + truncationMark;
            } else {
                result = text.substring(0, truncIndex) +
                    truncateToken + truncationMark;
            }
        } else {
            result = text + truncationMark;
        }

        return result;
    }

    private void buildLabel() {
        if (font.stringWidth(text) >
                getTextWidth() - font.stringWidth(truncationMark)) {
            layout = new Marquee(
                font, text + truncationMark, getTextWidth(),
                0xFF2A4568);
        } else {
            layout = null;
        }
    }

    private boolean hasLabel() {
        return hasFocus() && layout != null;
    }

    private int getTextWidth() {
        return getInnerWidth() - rightPadding - 2;
    }

    @Override
    public int handleKey(KeyPress e) {
        int result;
        if (!hasFocus()) {
            result = super.handleKey(e);
        } else {
            switch (e.getKeyCode()) {
                case 7:
                    result = -3;
                    break;

                default:
                    result = super.handleKey(e);
                    break;
            }
        }

        return result;
    }

    @Override
    protected int handlePointerChild(MotionSample e, int screenX, int screenY) {
        return e.isInside() && hasFocus() ? -3 : -1;
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onPaint(Canvas2 g, int screenX, int screenY) {
        int width = getTextWidth();

        if (hasFocus()) {
            WidgetPainter.paintFocus(g, screenX, screenY, this);
        } else if (layout != null) {
            layout.reset();
        }

        int sX;
        switch (rtlMode) {
            case 1:
                sX = getInnerWidth() - font.stringWidth(text) -
                    rightPadding + screenX;
                break;

            default:
                sX = screenX + rightPadding;
                break;
        }

        font.setColor(0xFF2A4568);
        if (hasLabel()) {
            layout.paint(g, sX + rightPadding, screenY + Widget.getPadding());
        } else {
            font.drawString(
                g, truncate(width), sX, screenY + Widget.getPadding());
        }
        font.setColor(0xFF000000);
    }

    public String getLink() {
        return link;
    }

    @Override
    public void onItemSelected(int index) {
        if (hasLabel()) {
            repaint();
        }
    }

    @Override
    protected void onResized(int x, int y, int prevWidth, int prevHeight) {
        if (prevWidth != getInnerWidth()) {
            buildLabel();
        }
    }

    @Override
    public boolean isInteractive() {
        return true;
    }
}
