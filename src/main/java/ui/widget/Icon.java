package ui.widget;

import app.text.Canvas2;
import app.text.Image;

/**
 * An image beside a text box line. It is shown while it has an image and its item is selected;
 * select(-1) clears the selection and hides it.
 */
public class Icon {
    private final Image image;

    private int selected = 0;

    public Icon(Image image) {
        this.image = image;
    }

    public void select(int index) {
        selected = index;
    }

    public boolean isShown() {
        return image != null && selected >= 0;
    }

    public int getWidth() {
        return image == null ? 0 : image.getWidth();
    }

    public int getHeight() {
        return image == null ? 0 : image.getHeight();
    }

    public void draw(Canvas2 g, int x, int y) {
        if (isShown()) {
            g.drawImage(image, x, y);
        }
    }
}
