package app.widget;

import app.core.AppContext;
import app.model.NavSettings;
import app.text.Canvas2;
import app.text.Font;
import app.text.Marquee;
import app.ui.Widget;
import app.ui.WidgetPainter;
import app.ui4.ComponentSpec;
import app.ui4.UiHelper;
import app.input.KeyPress;
import app.input.MotionSample;

public class TruncatedLabel extends Widget {
    private static int rtlMode;
    private static final String separatorText = new StringBuilder().append(" \u0001").append(UiHelper.externalWarningGlyph).toString();
    private Marquee fittedLabel;
    private final Font font;
    private final String text;
    private final int rightPad;
    private final ComponentSpec style;
    private final String url;
    private final String suffix;

    public TruncatedLabel(int x, int y, int width, Font font, String text, String url, int rightPad, ComponentSpec componentSpec) {
        super(x, y, width, font.getHeight() + BaseTextItem.getPadding() * 2);
        this.font = font;
        this.text = text;
        this.rightPad = rightPad;
        this.style = componentSpec;
        this.url = url.startsWith("/") ? "gmm:" + NavSettings.getInstance().getMapUrl().substring(5) + url : url;
        this.suffix = (this.url.startsWith("gmm:") || this.url.startsWith("data:,")) ? "" : separatorText;
        updateLabel();
        AppContext.getInstance();
        if (AppContext.isHighRes()) {
            rtlMode = 1;
        } else {
            rtlMode = 0;
        }
    }

    public static int measureIndent(Font font) {
        return font.stringWidth("XX");
    }

    private String fitText(int width) {
        int available = width - this.font.stringWidth(this.suffix);
        if (this.font.stringWidth(this.text) > available) {
            int maxWidth = available - this.font.stringWidth("...");
            for (int i = 2; i <= this.text.length(); i++) {
                if (this.font.substringWidth(this.text, 0, i) > maxWidth) {
                    return this.text.substring(0, i - 1) + "..." + this.suffix;
                }
            }
            return this.text + this.suffix;
        }
        return this.text + this.suffix;
    }

    private void updateLabel() {
        if (this.font.stringWidth(this.text) > getAvailableWidth() - this.font.stringWidth(this.suffix)) {
            this.fittedLabel = new Marquee(this.font, this.text + this.suffix, getAvailableWidth(), -14006936);
        } else {
            this.fittedLabel = null;
        }
    }

    private boolean usesLabel() {
        return hasFocus() && this.fittedLabel != null;
    }

    private int getAvailableWidth() {
        return (getWidth() - this.rightPad) - 2;
    }

    public String getText() {
        return this.text;
    }

    public String getUrl() {
        return this.url;
    }

    protected int hitTestSecondary(MotionSample motion, int x, int y) {
        return (motion.isMotionActive() && hasFocus()) ? -3 : -1;
    }

    public int getEventIndex(KeyPress keyPress) {
        int result;
        if (!hasFocus()) {
            result = super.getEventIndex(keyPress);
        } else if (keyPress.getRepeatCount() == 7) {
            result = -3;
        } else {
            result = super.getEventIndex(keyPress);
        }
        return result;
    }

    protected void paintContent(Canvas2 canvas, int x, int y) {
        int available = getAvailableWidth();
        if (hasFocus()) {
            WidgetPainter.drawPanel(canvas, x, y, this);
        } else if (this.fittedLabel != null) {
            this.fittedLabel.reset();
        }
        int left;
        switch (rtlMode) {
            case 1:
                left = ((getWidth() - this.font.stringWidth(this.text)) - this.rightPad) + x;
                break;
            default:
                left = this.rightPad + x;
                break;
        }
        this.font.setColor(-14006936);
        if (usesLabel()) {
            this.fittedLabel.paint(canvas, this.rightPad + left, BaseTextItem.getPadding() + y);
        } else {
            this.font.drawString(canvas, fitText(available), left, BaseTextItem.getPadding() + y);
        }
        this.font.setColor(-16777216);
    }

    public void onIndexChanged(int line) {
        if (usesLabel()) {
            refresh();
        }
    }

    protected void onResized(int a, int width, int widthSpec, int heightSpec) {
        if (widthSpec != getWidth()) {
            updateLabel();
        }
    }

    public boolean isFocusable() {
        return true;
    }
}
