package text;

import app.text.Font;
import ui.widget.RadioButton;
import ui.widget.RadioGroup;

/**
 * The choice mark of one table cell: a radio mark without a label, sized by the font, of which
 * the group keeps one selected per row.
 */
public class ChoiceMark extends RadioButton {

    public ChoiceMark(Font font, RadioGroup group) {
        super(font, "", group);
    }
}
