/*
 * Holds one mutable Image reference, null until setDrawable is called.
 */
package app.ui4;

import app.text.Image;

public class DrawableHolder {
    private Image drawable;

    public void setDrawable(Image ui) {
        this.drawable = ui;
    }

    public Image getDrawable() {
        return drawable;
    }
}
