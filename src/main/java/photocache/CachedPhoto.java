/*
 * Holds one photo at up to three sizes (full, small and thumbnail) and converts it to and from the
 * stored message. UiHelper decides which sizes are kept. Large screens keep the full image and
 * scale smaller ones on demand, and other screens keep the small image and the thumbnail.
 * fromStream and toProto must make the same choice, since images are read back by position.
 */
package photocache;

import app.core.AppContext;
import app.descriptors.DescriptorRegistry;
import app.tags.ProtoMessage;
import app.text.BitmapOps;
import app.text.Image;
import app.ui4.UiHelper;

public class CachedPhoto {

  /**
   * Fixed once at class load: MARGIN 14 and INSET 10 on large screens, 9 and 5 otherwise.
   */
  public static final int MARGIN =
    UiHelper.getInstance().isLargeScreen()
        ? 14
        : 9;
  public static final int INSET =
    UiHelper.getInstance().isLargeScreen()
        ? 10
        : 5;

  private final Image fullImage;
  
  private final Image small;

  private Image thumbnail;

  private final PhotoKey key;

  public CachedPhoto(Image fullImage, Image small, Image smaller, PhotoKey key) {
    this.fullImage = fullImage;
    this.small = small;
    this.thumbnail = smaller;
    this.key = key;
  }

  public CachedPhoto(Image fullImage, Image small, Image smaller, String url, Long id) {
    this(fullImage, small, smaller, new PhotoKey(url, id));
  }

  /**
   * Reads images by position i from repeated field full, decoding the bytes in field data of each.
   * On an initialized large screen only position i is read, as the full image. On a screen that is
   * not large, positions i and i+1 become small and thumbnail. If UiHelper is not initialized but
   * reports a large screen, all three positions are read.
   */
  public static CachedPhoto fromStream(PhotoKey key, int i, ProtoMessage info, int full, int data) {
    ProtoMessage first = null;
    if (UiHelper.getInstance().isLargeScreen()) {
      first = info.getMessageAt(full, i++);
    }
    ProtoMessage second = null;
    ProtoMessage third = null;
    if (!UiHelper.getInstance().isInitialized() || !UiHelper.getInstance().isLargeScreen()) {
      second = info.getMessageAt(full, i++);
      third = info.getMessageAt(full, i++);
    }
    return new CachedPhoto(
        decodeImage(first, data),
        decodeImage(second, data),
        decodeImage(third, data),
        key);
  }

  /**
   * Each size is scaled from the one before it to a square whose side is the glyph height of the
   * large, then medium, then small friend profile.
   */
  public static CachedPhoto fromBitmap(Image b, String url, Long id) {
    UiHelper helper = UiHelper.getInstance();
    final int fptm = helper.getFriendProfileLarge().getGlyphHeight(UiHelper.blueLocationGlyph);
    final Image full = BitmapOps.scaleRegion(b, 0, 0, b.getWidth(), b.getHeight(), fptm, fptm, 0);

    final int scptm = helper.getFriendProfileMedium().getGlyphHeight(UiHelper.blueLocationGlyph);
    final Image small = BitmapOps.scaleRegion(full, 0, 0, full.getWidth(), full.getHeight(), scptm, scptm, 0);

    final int stptm = helper.getFriendProfileSmall().getGlyphHeight(UiHelper.blueLocationGlyph);
    final Image smallo = BitmapOps.scaleRegion(small, 0, 0, small.getWidth(), small.getHeight(), stptm, stptm, 0);

    return new CachedPhoto(full, small, smallo, url, id);
  }

  /**
   * Returns null when the message is absent or lacks the field, which leaves that size empty.
   */
  private static Image decodeImage(ProtoMessage m, int field) {
    Image img = null;
    if (m != null && m.has(field)) {
      byte[] bytes = m.getBytes(field);
      img = AppContext.getInstance().getImageFactory().createImage(bytes, 0, bytes.length);
    }
    return img;
  }

  private ProtoMessage encodeImage(Image img) {
    ProtoMessage info = new ProtoMessage(null);
    info.setBytes(3, BitmapOps.toBmpBytes(img));
    return info;
  }

  public Long getPhotoId() {
    return key.getPhotoId();
  }

  public PhotoKey getKey() {
    return key;
  }

  /**
   * Built on first use by scaling the best image to the small profile glyph size, then kept.
   */
  public Image getThumbnail() {
    if (thumbnail == null) {
      int thumbw = UiHelper.getInstance().getFriendProfileSmall().getGlyphWidth(UiHelper.blueLocationGlyph);
      int thumnh = UiHelper.getInstance().getFriendProfileSmall().getGlyphHeight(UiHelper.blueLocationGlyph);
      thumbnail = getBest().scale(thumbw, thumnh);
    }
    return thumbnail;
  }

  /**
   * On an initialized large screen a fresh scaled copy of the full image is made on every call.
   * Otherwise the stored small image is returned.
   */
  public Image getSmall() {
    if (UiHelper.getInstance().isInitialized() && UiHelper.getInstance().isLargeScreen()) {
      int smallw = UiHelper.getInstance().getFriendProfileMedium().getGlyphWidth(UiHelper.blueLocationGlyph);
      int smallh = UiHelper.getInstance().getFriendProfileMedium().getGlyphHeight(UiHelper.blueLocationGlyph);
      return getBest().scale(smallw, smallh);
    }
    return small;
  }

  public Image getBest() {
    return UiHelper.getInstance().isLargeScreen()
        ? fullImage
        : small;
  }

  public ProtoMessage toProto() {
    ProtoMessage info = new ProtoMessage(DescriptorRegistry.profilePhotoDataDescriptor);

    if (UiHelper.getInstance().isLargeScreen()) {
      info.addMessage(2, this.encodeImage(this.fullImage));
    }
    
    if (!UiHelper.getInstance().isInitialized() || !UiHelper.getInstance().isLargeScreen()) {
      info.addMessage(2, this.encodeImage(this.small));
      info.addMessage(2, this.encodeImage(this.thumbnail));
    }
    return info;
  }

  /**
   * On an initialized large screen only the full image is required. Otherwise small and thumbnail
   * are required, plus the full image if the screen reports large.
   */
  public boolean isComplete() {
    return UiHelper.getInstance().isInitialized() && UiHelper.getInstance().isLargeScreen()
        ? fullImage != null
        : (!UiHelper.getInstance().isLargeScreen() || fullImage != null) && small != null && thumbnail != null;
  }
}
