/*
 * Paints a horizontal bar filled in proportion to a percentage, with an optional prefix label on
 * the left and an optional suffix label on the right; all values are fixed at construction.
 */
package ui;

import app.text.Font;
import app.text.Canvas2;
import ui.widget.Component;

/**
 * A progress bar.
 */
public class ProgressBar extends Component {
    private int margin;
    private Font font;
    private int labelWidth;
    private int percent;
    private String prefix, suffix;
    private int suffixWidth;

    public ProgressBar(int width, Font font, int margin, int labelWidth,
                int suffixWidth, String prefix, String suffix, int percent) {
        super(0, 0, width, font.getHeight() + margin + margin);
        // Percent is clamped to 0..100 so the fill never leaves the bar; for example, 150 becomes
        // 100.
        if (percent < 0) {
            percent = 0;
        } else if (percent > 100) {
            percent = 100;
        }
        this.font = font;
        this.margin = margin;
        this.labelWidth = labelWidth;
        this.suffixWidth = suffixWidth;
        this.prefix = prefix;
        this.suffix = suffix;
        this.percent = percent;
    }

    @Override
    protected void onPaint(Canvas2 g, int screenX, int screenY) {
        g.setFont(font);

        int sX = screenX + 4 + labelWidth + 4;
        int sY = margin + screenY;
        // The 16 covers 4-pixel gaps before and after the label, between the bar and the suffix,
        // and after the suffix.
        int width = getInnerWidth() - labelWidth - suffixWidth - 16;

        if (prefix != null) {
            g.setColor(0xFF000000);
            g.drawString(prefix, screenX + 4, sY);
        }

        g.setColor(0xE7EEF8);
        g.fillRect(sX, sY, width, font.getHeight());
        g.setColor(0x405DAB);
        // Integer division truncates, so a 150-pixel bar at 33 percent fills 49 pixels.
        g.fillRect(sX, sY, width * percent / 100, font.getHeight());

        if (suffix != null) {
            g.setColor(0xFF000000);
            g.drawString(suffix,
                    screenX + getInnerWidth() - suffixWidth - 4, sY);
        }
    }
}
