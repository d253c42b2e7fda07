package graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import app.text.Canvas2;
import app.text.Image;

import java.io.IOException;
import java.util.Map;

/**
 * An {@link Image} on an android {@link Bitmap}. Images loaded by resource name may drop their
 * pixels on flush and load them again on the next use.
 */
public class BitmapImage implements Image {

  /** Null until created, decoded or loaded; see prepare. */
  protected Bitmap bitmap;

  private CanvasPainter graphics;

  private Context context;

  private Map drawableIds;

  private String name;

  private AutoScaleMode mode;

  public BitmapImage(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  /**
   * A mutable, opaque white image.
   */
  public BitmapImage(int width, int height) {
    this(width, height, false);
  }

  /**
   * A mutable image, fully transparent when alpha is set, else opaque white.
   */
  public BitmapImage(int width, int height, boolean alpha) {
    this(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    bitmap.eraseColor(alpha ? Color.TRANSPARENT : Color.WHITE);
  }

  /**
   * Decodes an encoded image (PNG, JPEG, GIF); undecodable data gives an empty image.
   */
  public BitmapImage(byte[] bytes, int offset, int length) {
    this(BitmapFactory.decodeByteArray(bytes, offset, length));
  }

  /**
   * Pixels in ARGB, one row after another. Without processAlpha every pixel is made opaque.
   */
  public BitmapImage(int[] rgb, int width, int height, boolean processAlpha) {
    this(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    int[] pixels = rgb;
    if (!processAlpha) {
      pixels = new int[width * height];
      for (int i = 0; i < pixels.length; i++) {
        pixels[i] = rgb[i] | 0xFF000000;
      }
    }
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
  }

  /**
   * Loads the drawable resource of that name. drawableIds, when set, may map a name to its resource
   * id (an Integer); other names are looked up among the package's drawables, without a leading
   * '/' and without the file extension.
   */
  public BitmapImage(Context context, Map drawableIds, String name, AutoScaleMode mode)
      throws IOException {
    this.context = context;
    this.drawableIds = drawableIds;
    this.name = name;
    this.mode = mode;
    this.bitmap = loadResource();
  }

  private Bitmap loadResource() throws IOException {
    Resources res = context.getResources();
    Object mapped = drawableIds == null ? null : drawableIds.get(name);
    int id;
    if (mapped instanceof Integer) {
      id = ((Integer) mapped).intValue();
    } else {
      String key = name.startsWith("/") ? name.substring(1) : name;
      int dot = key.lastIndexOf('.');
      if (dot > 0) {
        key = key.substring(0, dot);
      }
      id = res.getIdentifier(key, "drawable", context.getPackageName());
    }
    if (id == 0) {
      throw new IOException("No image resource " + name);
    }
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Disabled auto scaling keeps the pixel size of the file whatever the screen density.
    options.inScaled = mode == AutoScaleMode.AUTO_SCALE_ENABLED;
    Bitmap loaded = BitmapFactory.decodeResource(res, id, options);
    if (loaded == null) {
      throw new IOException("Cannot decode image resource " + name);
    }
    return loaded;
  }

  /**
   * Makes sure the pixels are there: a flushed resource image is loaded again.
   */
  public void prepare() {
    if (bitmap == null && name != null) {
      try {
        bitmap = loadResource();
      } catch (IOException e) {
        throw new RuntimeException(e.toString());
      }
    }
  }

  public Bitmap getBitmap() {
    prepare();
    return bitmap;
  }

  @Override
  public int getWidth() {
    Bitmap b = getBitmap();
    return b == null ? 0 : b.getWidth();
  }

  @Override
  public int getHeight() {
    Bitmap b = getBitmap();
    return b == null ? 0 : b.getHeight();
  }

  /**
   * Returns a copy turned clockwise by the given heading in degrees, about its centre (GpsMarker
   * and LocationOverlay turn the position icon to the heading with it).
   */
  @Override
  public Image rotate(int heading) {
    Bitmap b = getBitmap();
    Matrix matrix = new Matrix();
    matrix.postRotate(heading, b.getWidth() / 2f, b.getHeight() / 2f);
    return new BitmapImage(Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true));
  }

  @Override
  public Image scale(int width, int height) {
    return new ScaledImage(this, width, height, 0, 0, getWidth(), getHeight());
  }

  /**
   * The region x, y, width, height of this image, scaled to targetWidth x targetHeight.
   */
  @Override
  public Image scaleRegion(int x, int y, int width, int height, int targetWidth, int targetHeight) {
    return new ScaledImage(this, targetWidth, targetHeight, x, y, width, height);
  }

  @Override
  public void drawTo(Canvas2 canvas, int x, int y) {
    Bitmap b = getBitmap();
    if (b != null) {
      ((CanvasPainter) canvas).getCanvas().drawBitmap(b, x, y, null);
    }
  }

  @Override
  public void getRgb(int[] rgb, int offset, int scanlength, int x, int y, int width, int height) {
    getBitmap().getPixels(rgb, offset, scanlength, x, y, width, height);
  }

  /**
   * Draws into the pixels of this image; an immutable bitmap is first replaced by a mutable copy.
   */
  @Override
  public Canvas2 getGraphics() {
    if (graphics == null) {
      Bitmap b = getBitmap();
      if (!b.isMutable()) {
        bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
        // The copy cannot be loaded again, so it is kept through flush.
        name = null;
      }
      graphics = new CanvasPainter(new Canvas(bitmap));
    }
    return graphics;
  }

  /**
   * Drops the drawing surface, and the pixels of an image that can load them again.
   */
  @Override
  public void flush() {
    graphics = null;
    if (name != null) {
      bitmap = null;
    }
  }
}
