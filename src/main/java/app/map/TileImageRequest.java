package app.map;

import app.core.AppContext;
import app.descriptors.DescriptorRegistry;
import app.net.BaseRequest;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.text.Image;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Asks the server for the images of a batch of map tiles.
 * <p>
 * Request body: the tile quality (byte), the tile count (short), then per tile its type (byte),
 * zoom level (byte), column (int) and row (int). Reply: a tile image list message; each entry
 * carries the tile's position in the request (field 1), a status (field 2, 0 when the image is
 * there) and the image data (field 3).
 */
final class TileImageRequest extends BaseRequest {
  static final int MESSAGE_TYPE = 72;

  private final TileImageStore store;
  private final StoredTile[] tiles;
  private final Image[] images;
  private final int[] sizes;

  TileImageRequest(TileImageStore store, StoredTile[] tiles) {
    this.store = store;
    this.tiles = tiles;
    this.images = new Image[tiles.length];
    this.sizes = new int[tiles.length];
  }

  public int getMessageType() {
    return MESSAGE_TYPE;
  }

  public void write(DataOutput out) throws IOException {
    out.writeByte(StoredTile.getQuality());
    out.writeShort(tiles.length);
    for (int i = 0; i < tiles.length; i++) {
      Tile tile = tiles[i].getTile();
      out.writeByte(tile.getType());
      out.writeByte(tile.getLevel());
      out.writeInt(tile.getColumn());
      out.writeInt(tile.getRow());
    }
  }

  public boolean read(DataInput in) throws IOException {
    ProtoMessage reply = TagIo.readTag(DescriptorRegistry.tileImageListDescriptor, in);
    int count = reply.getCount(1);
    for (int i = 0; i < count; i++) {
      ProtoMessage entry = reply.getMessageAt(1, i);
      int index = entry.getInt(1);
      if (index < 0 || index >= tiles.length || entry.getInt(2) != 0 || !entry.has(3)) {
        continue;
      }
      byte[] data = entry.getMessage(3).getBytes(1);
      if (data != null && data.length > 0) {
        images[index] = AppContext.getInstance().getImageFactory()
            .createImage(data, 0, data.length);
        sizes[index] = data.length;
      }
    }
    return true;
  }

  public void onComplete() {
    store.deliver(tiles, images, sizes);
  }

  /** Waits a moment so that the tiles of one frame share a batch. */
  public boolean isImmediate() {
    return false;
  }

  /** Tiles load in the background; the map shows placeholders meanwhile. */
  public boolean isForeground() {
    return false;
  }
}
