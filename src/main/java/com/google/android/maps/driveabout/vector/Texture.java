package com.google.android.maps.driveabout.vector;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL texture loaded from a bitmap. The filter, wrap, mipmap and premultiplied settings apply to
 * the next load. A texture is reference counted: it starts with one reference, retain adds one and
 * release drops one; the GL texture is deleted when none are left.
 */
public class Texture {

  private final GL10 gl;
  private int id;
  private int references = 1;

  private boolean filtered;
  private boolean wrap;
  private boolean mipmap;
  private boolean premultiplied;
  private boolean cached;

  /** Size of the loaded bitmap, and of the part of it that holds the image. */
  private int textureWidth;
  private int textureHeight;
  private int imageWidth;
  private int imageHeight;
  private int sizeInBytes;

  public Texture(GlFrame frame) {
    gl = frame.getGl();
    int[] ids = new int[1];
    gl.glGenTextures(1, ids, 0);
    id = ids[0];
  }

  public static Bitmap decodeResource(Resources resources, int id) {
    return BitmapFactory.decodeResource(resources, id);
  }

  /**
   * Rounds value up to a multiple of step: 13 and 8 give 16.
   */
  public static int roundUp(int value, int step) {
    return (value + step - 1) / step * step;
  }

  /**
   * The smallest power of two that is at least value and at least min: 170 and 64 give 256.
   */
  public static int roundUpToPowerOfTwo(int value, int min) {
    int size = Math.max(1, min);
    while (size < value) {
      size <<= 1;
    }
    return size;
  }

  /**
   * Linear filtering when true, nearest texel when false.
   */
  public void setFiltered(boolean filtered) {
    this.filtered = filtered;
  }

  /**
   * Repeats the image beyond the 0..1 texture coordinates when true, clamps to its edge when
   * false.
   */
  public void setWrap(boolean wrap) {
    this.wrap = wrap;
  }

  /**
   * Also loads each halved copy of the image down to one pixel, for drawing it smaller.
   */
  public void setMipmap(boolean mipmap) {
    this.mipmap = mipmap;
  }

  /**
   * Loads the colours multiplied by their alpha, for blending with GL_ONE; otherwise they are
   * loaded unmultiplied, for GL_SRC_ALPHA.
   */
  public void setPremultiplied(boolean premultiplied) {
    this.premultiplied = premultiplied;
  }

  /**
   * Marks the texture as held by a cache. The cache's reference is added here and dropped when
   * the mark is cleared; a cache releases the texture when it evicts it.
   */
  public synchronized void setCached(boolean cached) {
    if (cached != this.cached) {
      this.cached = cached;
      if (cached) {
        references++;
      } else {
        release();
      }
    }
  }

  public synchronized void retain() {
    references++;
  }

  /**
   * Drops one reference; the last one deletes the GL texture.
   */
  public synchronized void release() {
    if (references > 0 && --references == 0) {
      gl.glDeleteTextures(1, new int[] {id}, 0);
      id = 0;
    }
  }

  public void bind(GL10 gl) {
    gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
  }

  /**
   * Loads the whole bitmap. The bitmap is not recycled.
   */
  public void loadBitmap(Bitmap bitmap) {
    load(bitmap, bitmap.getWidth(), bitmap.getHeight());
  }

  /**
   * Loads a bitmap whose image fills only its top left width by height pixels; getWidth and
   * getHeight then give that part in texture coordinates.
   */
  public void load(Bitmap bitmap, int width, int height) {
    textureWidth = bitmap.getWidth();
    textureHeight = bitmap.getHeight();
    imageWidth = width;
    imageHeight = height;
    sizeInBytes = 0;

    gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
    int magFilter = filtered ? GL10.GL_LINEAR : GL10.GL_NEAREST;
    int minFilter = magFilter;
    if (mipmap) {
      minFilter = filtered ? GL10.GL_LINEAR_MIPMAP_NEAREST : GL10.GL_NEAREST_MIPMAP_NEAREST;
    }
    int wrapMode = wrap ? GL10.GL_REPEAT : GL10.GL_CLAMP_TO_EDGE;
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, minFilter);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, magFilter);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrapMode);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrapMode);

    loadLevel(0, bitmap);
    if (mipmap) {
      // Each level halves the previous one, so a 64 by 16 image adds 32x8, 16x4, 8x2, 4x1, 2x1
      // and 1x1.
      Bitmap level = bitmap;
      int w = textureWidth;
      int h = textureHeight;
      for (int i = 1; w > 1 || h > 1; i++) {
        w = Math.max(1, w / 2);
        h = Math.max(1, h / 2);
        Bitmap smaller = Bitmap.createScaledBitmap(level, w, h, true);
        if (level != bitmap) {
          level.recycle();
        }
        level = smaller;
        loadLevel(i, level);
      }
      if (level != bitmap) {
        level.recycle();
      }
    }
  }

  private void loadLevel(int level, Bitmap bitmap) {
    int w = bitmap.getWidth();
    int h = bitmap.getHeight();
    if (premultiplied || !bitmap.hasAlpha()) {
      GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level, bitmap, 0);
      sizeInBytes += w * h * bytesPerPixel(bitmap.getConfig());
    } else {
      // getPixels gives unmultiplied ARGB, which is reordered to the RGBA bytes GL reads.
      int[] pixels = new int[w * h];
      bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
      ByteBuffer bytes = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
      for (int i = 0; i < pixels.length; i++) {
        int argb = pixels[i];
        bytes.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb)
            .put((byte) (argb >>> 24));
      }
      bytes.position(0);
      gl.glTexImage2D(GL10.GL_TEXTURE_2D, level, GL10.GL_RGBA, w, h, 0, GL10.GL_RGBA,
          GL10.GL_UNSIGNED_BYTE, bytes);
      sizeInBytes += w * h * 4;
    }
  }

  private static int bytesPerPixel(Bitmap.Config config) {
    if (config == Bitmap.Config.ALPHA_8) {
      return 1;
    } else if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
      return 2;
    }
    return 4;
  }

  /**
   * Loads an opaque image resource, 16 bits a pixel.
   */
  public void loadResource(Resources resources, int id) {
    loadDecoded(decode(resources, id, Bitmap.Config.RGB_565), false);
  }

  public void loadResourceWithAlpha(Resources resources, int id) {
    loadDecoded(decode(resources, id, Bitmap.Config.ARGB_8888), false);
  }

  /**
   * Loads an opaque pattern, stretched to power of two sides so that it repeats without seams.
   */
  public void loadTiled(Resources resources, int id) {
    loadDecoded(decode(resources, id, Bitmap.Config.RGB_565), true);
  }

  public void loadTiledAlpha(Resources resources, int id) {
    loadDecoded(decode(resources, id, Bitmap.Config.ARGB_8888), true);
  }

  private static Bitmap decode(Resources resources, int id, Bitmap.Config config) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = config;
    // Textures keep the image's own pixels rather than the display density's.
    options.inScaled = false;
    return BitmapFactory.decodeResource(resources, id, options);
  }

  private void loadDecoded(Bitmap bitmap, boolean tiled) {
    if (tiled) {
      int w = roundUpToPowerOfTwo(bitmap.getWidth(), 1);
      int h = roundUpToPowerOfTwo(bitmap.getHeight(), 1);
      if (w != bitmap.getWidth() || h != bitmap.getHeight()) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        bitmap.recycle();
        bitmap = scaled;
      }
    }
    loadBitmap(bitmap);
    bitmap.recycle();
  }

  /**
   * The loaded image's width as a texture coordinate: 1 when it fills the bitmap.
   */
  public float getWidth() {
    return textureWidth == 0 ? 0 : (float) imageWidth / textureWidth;
  }

  public float getHeight() {
    return textureHeight == 0 ? 0 : (float) imageHeight / textureHeight;
  }

  /**
   * The loaded image's height in pixels, which sets the size it is drawn at.
   */
  public float getPixelScale() {
    return imageHeight;
  }

  /**
   * Bytes of GL memory the loaded levels take.
   */
  public int getSizeInBytes() {
    return sizeInBytes;
  }
}
