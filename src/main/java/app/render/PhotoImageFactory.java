package app.render;

import app.locationhistory.ItemList;
import app.locationhistory.MessageItem;
import app.photos.PhotoRef;
import app.text.Image;
import app.ui4.DrawableHolder;
import app.ui4.LayoutFactory;
import photocache.PhotoKey;
import photocache.PhotoManager;

import java.util.Vector;

/**
 * Makes the images of photo keys shown in list rows and labels: a key's image is taken from the
 * photo manager once it has been loaded, and asked for otherwise; until then the row shows
 * nothing in its place. With a friends list, keys of friends known to have no photo are not
 * asked for.
 */
public class PhotoImageFactory implements LayoutFactory {

  private final PhotoManager photos;
  private final ItemList items;
  private final int multiplier;

  /** Photo ids already asked for, so a row that is redrawn asks once. */
  private final Vector requested = new Vector();

  /**
   * @param photos where the photos are loaded and kept
   * @param items the friends whose photos the keys name, or null
   * @param multiplier the icon scale of the screen; keys made at a smaller scale are enlarged
   */
  public PhotoImageFactory(PhotoManager photos, ItemList items, int multiplier) {
    this.photos = photos;
    this.items = items;
    this.multiplier = multiplier;
  }

  public Image createView(DrawableHolder holder) {
    Image image = holder.getDrawable();
    if (image != null) {
      return image;
    }
    PhotoRef key = (PhotoRef) holder;
    if (items != null) {
      MessageItem item = items.getById(key.getPhotoId());
      if (item != null && !item.hasPhoto()) {
        return null;
      }
    }
    image = photos.getBitmap(key);
    if (image == null) {
      if (!requested.contains(key.getPhotoId())) {
        requested.addElement(key.getPhotoId());
        Vector one = new Vector(1);
        one.addElement(new PhotoKey(null, key.getPhotoId()));
        photos.loadAll(one, null);
      }
      return null;
    }
    // Size 0 is the thumbnail; on a doubled screen it is shown at twice its size.
    if (multiplier > 1 && key.getSize() == 0) {
      image = app.text.BitmapOps.doubleSize(image);
    }
    holder.setDrawable(image);
    return image;
  }
}
