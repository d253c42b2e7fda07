/*
 * Resolves an Image for a holder through a StyleProvider. The display's default icon is used when
 * the provider returns null.
 */
package app.mapview;

import app.text.Image;
import app.style.StyleProvider;

public class StyleResolver implements StyleLookup {
	private final StyleProvider resolver;
	private final Image defaultStyle;

	public StyleResolver(StyleProvider resolver) {
		this.resolver = resolver;
		defaultStyle = Display.getInstance().getStyles().getBitmap(Display.DEFAULT_ICON);
	}

	@Override
	public Image resolve(StyleHolder holder) {
		// Any holder that is not a StyleKey makes this cast throw ClassCastException.
		StyleKey key = (StyleKey) holder;
		Image result = resolver.resolve(key);
		if (result == null) {
			result = defaultStyle;
		}
		return result;
	}
}
