package text;

import app.text.Font;
import ui.widget.RadioButton2;
import ui.widget.RadioGroup2;

/**
 * The choice mark of one table cell: a radio mark without a label, sized by the font, of which
 * the group keeps one registered per row.
 */
public class ChoiceModel extends RadioButton2 {

    public ChoiceModel(Font font, RadioGroup2 group) {
        super(font, "", group);
    }
}
