package app.ui4;

import app.text.Image;
import photocache.ImageLoader;

public class StyleResolver implements LayoutFactory {
    private final ImageLoader lookup;
    private final Image defaultStyle;

    public StyleResolver(ImageLoader lookup) {
        this.lookup = lookup;
        // The fallback image is looked up once, at construction.
        defaultStyle = UiHelper.getInstance().getSearchLayout().getGlyphImage(UiHelper.friendIconGlyph);
    }

    @Override
    public Image createView(DrawableHolder position) {
        // The holder must be an ImageRequest, or this throws ClassCastException. A cache miss falls
        // back to the default image.
        ImageRequest model = (ImageRequest) position;
        Image sprite = lookup.getCached(model);
        if (sprite == null)
            sprite = defaultStyle;
        return sprite;
    }
}
