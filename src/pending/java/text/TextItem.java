package text;

import app.text.Canvas2;
import app.text.Font;
import ui.TextBox;
import ui.Widget;

/**
 * A table cell: text lines, each in its own font, after the choice mark of its row.
 */
public class TextItem extends TextBox {

    private final ChoiceMark choice;

    public TextItem(int x, int y, int width, Font font, String text, Font[] lineFonts,
            ChoiceMark choice, int visibleCount) {
        // The left padding leaves room for the mark, which is as wide as the font is high, plus
        // 4px on each side, like RadioButton's.
        super(x, y, width, font.getHeight() + 4, Widget.getPadding(), font, text, false,
                visibleCount, -1, lineFonts, null, null);
        this.choice = choice;
    }

    /**
     * Makes this cell the chosen one of its row.
     */
    public void select() {
        choice.select();
    }

    @Override
    protected void onPaint(Canvas2 g, int screenX, int screenY) {
        choice.paint(g, screenX, screenY);
        super.onPaint(g, screenX, screenY);
    }
}
