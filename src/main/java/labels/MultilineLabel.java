package labels;

import app.input.KeyPress;
import app.input.MotionSample;
import app.text.Canvas2;
import app.text.Font;
import app.ui.CheckBox;
import app.widget.TextComponent;

/**
 * Text lines, each in its own font, after the check box that marks the row. Selecting the row
 * toggles the box.
 */
public class MultilineLabel extends TextComponent {

    private final CheckBox box;

    public MultilineLabel(int x, int y, int width, Font font, String text, Font[] lineFonts,
            CheckBox box, int visibleCount) {
        // The left pad leaves room for the box, as wide as the font is high, plus 4px on each side.
        super(x, y, width, font.getHeight() + 4, getPadding(), font, text, false,
                visibleCount, -1, lineFonts, null, null);
        this.box = box;
    }

    /**
     * The select key toggles the box of the focused row.
     */
    public int getEventIndex(KeyPress keyPress) {
        if (hasFocus()) {
            int result = box.getEventIndex(keyPress);
            if (result != -1) {
                return result;
            }
        }
        return super.getEventIndex(keyPress);
    }

    protected int hitTestPrimary(MotionSample motion, int x, int y) {
        if (motion.isMotionActive()) {
            box.setChecked(!box.isChecked());
            return -2;
        }
        return -1;
    }

    protected void paintContent(Canvas2 canvas, int x, int y) {
        box.paint(canvas, x, y);
        super.paintContent(canvas, x, y);
    }
}
