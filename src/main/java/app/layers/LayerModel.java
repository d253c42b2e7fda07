package app.layers;

import app.core.AppContext;
import app.descriptors.DescriptorRegistry;
import app.provider.DataProvider;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.text.Image;

import java.util.Hashtable;

/**
 * The description of one map layer, as the server sends it in a display layer message: its key,
 * name and title, the list mode, the revision of its stored pages, the read-only flag and the
 * icons its placemarks are drawn with. A layer made from a key alone is not loaded until the
 * server's messages for its name arrive in applyMessages.
 */
public class LayerModel implements DataProvider {

  /** Field tags of the display layer message. */
  private static final int KEY = 1;
  private static final int NAME = 2;
  private static final int TITLE = 3;
  private static final int MIN_ZOOM = 4;
  private static final int REVISION = 9;
  private static final int FLAGS = 15;
  private static final int READ_ONLY = 16;
  private static final int ICON = 17;
  private static final int MODE = 21;

  private ProtoMessage proto;
  private boolean loaded;

  /** Decoded icons by index; the bytes are decoded on first use. */
  private final Hashtable images = new Hashtable();

  /**
   * A layer known by its key only, e.g. a catalog category or the history layer; it is not
   * loaded yet.
   */
  public LayerModel(String key) {
    proto = new ProtoMessage(DescriptorRegistry.displayLayerDescriptor);
    proto.setString(KEY, key == null ? "" : key);
    proto.setString(NAME, key == null ? "" : key);
    loaded = false;
  }

  /**
   * A layer read back from its stored or received display layer message.
   */
  public LayerModel(ProtoMessage msg) {
    proto = msg;
    loaded = msg.getCount(ICON) > 0;
  }

  /** The layer id that the server and the stored state know the layer by. */
  public String getKey() {
    return TagIo.getString(proto, KEY);
  }

  public String getName() {
    String name = TagIo.getString(proto, NAME);
    return name.length() == 0 ? getKey() : name;
  }

  /** The title shown for the layer; the name when it has none. */
  public String getTitle() {
    String title = TagIo.getString(proto, TITLE);
    return title.length() == 0 ? getName() : title;
  }

  /** 0 shows the base menu, 1 an empty dialog, 2 no soft keys and no menu. */
  public int getMode() {
    return TagIo.getIntOr(proto, MODE, 0);
  }

  /** The revision of the layer's stored pages; -1 when the layer keeps none of its own. */
  public long getRevision() {
    return TagIo.getLongOr(proto, REVISION, -1L);
  }

  public boolean isReadOnly() {
    return TagIo.getBoolean(proto, READ_ONLY);
  }

  /** True once the layer's description with its icons has arrived. */
  public boolean isLoaded() {
    return loaded;
  }

  /**
   * The icon at the index, or null when the layer has no such icon or it cannot be decoded.
   */
  public Image getImage(int index) {
    if (index < 0 || index >= proto.getCount(ICON)) {
      return null;
    }
    Integer key = new Integer(index);
    Image image = (Image) images.get(key);
    if (image == null) {
      byte[] data = proto.getRepeatedBytes(ICON, index);
      image = AppContext.getInstance().getImageFactory().createImage(data, 0, data.length);
      if (image != null) {
        images.put(key, image);
      }
    }
    return image;
  }

  /** The index of the layer's own icon: its first icon, -1 when it has none. */
  public int getIconKey() {
    return proto.getCount(ICON) > 0 ? 0 : -1;
  }

  /**
   * Takes the server's description of this layer. The last message is the newest; the key is
   * kept when the message has none.
   */
  public void applyMessages(ProtoMessage[] messages) {
    if (messages == null || messages.length == 0) {
      return;
    }
    ProtoMessage msg = messages[messages.length - 1];
    if (!msg.has(KEY)) {
      msg.setString(KEY, getKey());
    }
    proto = msg;
    images.clear();
    loaded = true;
  }

  /** The display layer message, as it is stored with the layer's state. */
  public ProtoMessage toProto() {
    return proto;
  }

  public String getKeyName() {
    return getKey();
  }

  public byte getDefaultFlags() {
    return (byte) TagIo.getIntOr(proto, FLAGS, 0);
  }

  /** A layer in mode 2 shows nothing of its own pages. */
  public boolean isEnabled() {
    return getMode() != 2;
  }

  /** Whether the layer has placemarks at the zoom level. */
  public boolean isAvailable(int zoom) {
    return zoom >= TagIo.getIntOr(proto, MIN_ZOOM, 1);
  }
}
