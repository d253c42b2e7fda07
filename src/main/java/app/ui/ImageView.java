/*
 * Shows one optional image at its natural size: the preferred size is the image size, or zero with
 * no image, and a layout change sets the widget to that size.
 */
package app.ui;

import app.text.Canvas2;
import app.text.Image;

public class ImageView extends Widget {

    private Image image;

    public ImageView(Image image) {
        this.image = image;
    }

    public int getPreferredWidth() {
        return image != null ? image.getWidth() : 0;
    }

    public int getPreferredHeight() {
        return image != null ? image.getHeight() : 0;
    }

    public boolean hasImage() {
        return image != null;
    }

    public boolean setImage(Image image) {
        // Only a different reference invalidates; the return value tells whether anything changed.
        if (image != this.image) {
            this.image = image;
            invalidate();
            return true;
        }
        return false;
    }


    protected void paintContent(Canvas2 g, int x, int y) {
        if (image != null) {
            g.drawImage(image, x, y);
        }
    }

    public void onLayoutChanged(int width, int height) {
        setSize(getPreferredWidth(), getPreferredHeight());
    }
}
