package app.mapview;

import app.graphics.Bitmap;

/**
 * Mutable style slot; getStyle returns null until a bitmap is set.
 */
public class StyleHolder {
	private Bitmap style;

	public void setStyle(Bitmap bitmap) {
		this.style = bitmap;
	}

	public Bitmap getStyle() {
		return style;
	}
}
