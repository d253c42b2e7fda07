/*
 * Holds one replaceable Image, which is null until setStyle is called.
 */
package app.mapview;

import app.text.Image;

public class StyleHolder {
	private Image style;

	public void setStyle(Image bitmap) {
		this.style = bitmap;
	}

	public Image getStyle() {
		return style;
	}
}
