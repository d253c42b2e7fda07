/*
 * Asks the helper's glyph provider for the image of the first character its name returns.
 */
package app.ui4;

import app.text.GlyphProvider;

final class GlyphPrefetchTask implements Runnable {

    final UiHelper helper;

    GlyphPrefetchTask(UiHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        GlyphProvider il = helper.getIconSet();
        il.getGlyphImage(il.getName().charAt(0));
    }
}
