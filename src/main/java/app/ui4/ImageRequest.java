package app.ui4;

/**
 * A remote image by URL, fetched no wider than maxWidth pixels. As a DrawableHolder it can sit in
 * a TextSpan; photocache.ImageLoader keys its cache by URL and width.
 */
public class ImageRequest extends DrawableHolder {
  private final String url;
  private final int maxWidth;

  public ImageRequest(String url, int maxWidth) {
    this.url = url;
    this.maxWidth = maxWidth;
  }

  public String getImageKey() {
    return url;
  }

  public int getMaxWidth() {
    return maxWidth;
  }
}
