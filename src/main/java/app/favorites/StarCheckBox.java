package app.favorites;

import app.text.Canvas2;
import app.text.Font;
import app.ui.GlyphCheckBox;
import app.ui.WidgetPainter;
import app.ui4.UiHelper;

/**
 * Check box with the star glyphs that paints a double border around its box when selected,
 * then defers to the normal box painting.
 */
public class StarCheckBox extends GlyphCheckBox {
    public StarCheckBox(Font font, String text) {
        super(font, text, UiHelper.getInstance()
                .getStarringIcon(),
              UiHelper.starOnGlyph, UiHelper.starOffGlyph);
        
        setChecked(false);
    }
    
    /**
     * The double border is drawn one pixel below the top and only when selected. It is painted
     * before the box, so the box is drawn over it.
     */
    @Override
    protected void paintBox(Canvas2 g, int left, int top) {
        int ext = getBoxSize();
        if(hasFocus()) {
            WidgetPainter.drawDoubleBorder(g, left, top + 1, ext,
                                    ext, 1, -1, -8278800, -11103760);
        }
        
        super.paintBox(g, left, top);
    }
}
