/*
 * Callback that produces an Image view from a DrawableHolder.
 */
package app.ui4;

import app.text.Image;

public interface LayoutFactory {

    Image createView(DrawableHolder holder);
}
