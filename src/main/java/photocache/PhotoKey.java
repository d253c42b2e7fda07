/*
 * Identifies a photo by URL and id, either of which may be null, and converts to and from the key
 * message stored in the photo index.
 */
package photocache;

import app.descriptors.DescriptorRegistry;
import app.tags.ProtoMessage;
import app.tags.TagIo;

public class PhotoKey {

  private final String url;

  private final Long photoId;

  public PhotoKey(String url, Long photoId) {
    this.url = url;
    this.photoId = photoId;
  }

  /**
   * Field 1 is the URL and field 2 the id, and a missing field becomes null, so a key written by
   * toProto and read back here equals the original.
   */
  public static PhotoKey fromProto(ProtoMessage m) {
    String url = TagIo.getStringOrNull(m, 1);
    Long id = m.has(2) ? new Long(m.getLong(2)) : null;
    return new PhotoKey(url, id);
  }

  public String getUrl() {
    return url;
  }

  public Long getPhotoId() {
    return photoId;
  }

  /**
   * photoId must be non-null, since longValue() is called on it unconditionally. The URL is
   * written only when present.
   */
  public ProtoMessage toProto() {
    ProtoMessage info = new ProtoMessage(DescriptorRegistry.keyDescriptor);
    info.setLong(2, photoId.longValue());
    if (url != null) {
      info.setString(1, url);
    }
    return info;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) { 
      return true;
    }
    if (!(o instanceof PhotoKey)) {
      return false;
    }
    final PhotoKey other = (PhotoKey) o;
    if (photoId != null ? !photoId.equals(other.photoId) : other.photoId != null) {
      return false;
    }
    return url != null ? url.equals(other.url) : other.url == null;
  }

  /**
   * Combines both fields so that keys equal under equals hash alike; a null field contributes 0.
   */
  @Override
  public int hashCode() {
    int result;
    result = (url != null ? url.hashCode() : 0) * 31
            + (photoId != null ? photoId.hashCode() : 0);
    return result;
  }
}
