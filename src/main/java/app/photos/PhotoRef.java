package app.photos;

import app.ui4.DrawableHolder;

/**
 * A user's photo at one size (0 small, 1 medium, 2 large), holding the image once PhotoManager
 * has it.
 */
public class PhotoRef extends DrawableHolder {
  private final Long photoId;
  private final int size;

  public PhotoRef(long photoId, int size) {
    this.photoId = Long.valueOf(photoId);
    this.size = size;
  }

  public Long getPhotoId() {
    return photoId;
  }

  public int getSize() {
    return size;
  }
}
