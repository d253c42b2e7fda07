package tilecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.net.BaseRequest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

/**
 * A named image (a road sign, an icon, a navigation picture) asked of the server, and its
 * outcome. The request names the image; the reply holds a flag for whether it exists and then
 * its length and encoded bytes.
 */
public class TileResult extends BaseRequest {

  /** Status while the image is on its way. */
  public static final int LOADING = 0;
  /** Status when the server has no such image or its bytes do not decode. */
  public static final int FAILED = 1;
  /** Status when the bitmap is there. */
  public static final int READY = 2;

  private final String name;
  private final boolean immediate;
  private final boolean foreground;
  private final Vector listeners = new Vector();
  private volatile int status = LOADING;
  private Bitmap bitmap;

  TileResult(String name, boolean immediate, boolean foreground) {
    this.name = name;
    this.immediate = immediate;
    this.foreground = foreground;
  }

  public int getStatus() {
    return status;
  }

  public boolean isAvailable() {
    return status == READY;
  }

  /**
   * Returns the image, or null unless the status is READY.
   */
  public Bitmap getBitmap() {
    return bitmap;
  }

  public Drawable getDrawable() {
    if (bitmap == null) {
      return null;
    }
    BitmapDrawable drawable = new BitmapDrawable(bitmap);
    drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
    return drawable;
  }

  /**
   * Adds a listener to tell when the image arrives; once it has, the listener is not kept.
   */
  synchronized void addListener(TileListener listener) {
    if (status == LOADING && !listeners.contains(listener)) {
      listeners.addElement(listener);
    }
  }

  @Override
  public int getMessageType() {
    return 27;
  }

  @Override
  public void write(DataOutput out) throws IOException {
    out.writeUTF(name);
  }

  @Override
  public boolean read(DataInput in) throws IOException {
    Bitmap image = null;
    if (in.readBoolean()) {
      byte[] data = new byte[in.readInt()];
      in.readFully(data);
      image = BitmapFactory.decodeByteArray(data, 0, data.length);
    }
    bitmap = image;
    status = image != null ? READY : FAILED;
    return true;
  }

  @Override
  public void onComplete() {
    Vector told;
    synchronized (this) {
      told = (Vector) listeners.clone();
      listeners.removeAllElements();
    }
    for (int i = 0; i < told.size(); i++) {
      ((TileListener) told.elementAt(i)).onTileUpdate(this);
    }
  }

  @Override
  public boolean isImmediate() {
    return immediate;
  }

  @Override
  public boolean isForeground() {
    return foreground;
  }
}
