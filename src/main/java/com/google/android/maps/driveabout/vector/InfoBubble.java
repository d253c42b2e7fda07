/*
 * Draws a map marker as a textured quad in two passes. Pass 0 draws the alternate bitmap with
 * fixed rotations. Pass 1 draws the main bitmap with the camera's rotation, plus an optional label
 * bitmap rendered from a layout. Textures are created lazily on first draw and shared through the
 * renderer's cache, keyed by bitmap. They are freed by the release methods, which report the bytes
 * freed. setRenderer and updateScale must run before draw, because a null renderer or zero
 * zoomScale skips drawing. updateScale also sets the screen-row sort key used by compareTo.
 * ensureLabelBitmap creates the label that draw and hitTestLabel need.
 */
package com.google.android.maps.driveabout.vector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.geo.GeoPoint;
import app.geo.proj.Vector2;

import com.google.android.apps.maps.R;

import javax.microedition.khronos.opengles.GL10;

/**
 * An icon drawn on the map, optionally with a text label above it.
 */
@SuppressWarnings("unchecked")
public class InfoBubble implements Renderable, Comparable {
  
  private final TileData info;

  private final Context context;

  /**
   * Read once per label draw into a local, so the tint setup and reset agree even if another
   * thread flips it mid-draw.
   */
  private volatile boolean highlighted;

  /**
   * Map units per screen pixel, set by updateScale. Zero means not yet scaled, and draw does
   * nothing.
   */
  private float zoomScale;
  private int sortKey;
  
  // Null until the label has been rendered.
  private Bitmap labelBitmap;
  
  /**
   * Measured layout size; the label bitmap itself is padded to a power of two.
   */
  private int labelWidth;
  private int labelHeight;
  
  /**
   * Created directly rather than through the texture cache, so releaseLabel is its only release.
   */
  private Texture labelTexture;
  
  private Texture primaryTexture;
  private Texture secondaryTexture;
  
  private TexCoordArray primaryMesh;
  private TexCoordArray secondaryMesh;
  
  private LayerGroup renderer;

  /**
   * Reusable transient for functions that need scratch space.
   */
  private static float[] scratchPoint = new float[8];
  
  /**
   * Creates the bubble data for an icon with the given bitmaps, offsets
   * and texts.
   */
  public static TileData createInfo(Vector2 origin, 
      Bitmap bitmap, Bitmap altBitmap, int xOffset, int yOffset, 
      String tag, String label) {
    // The offsets and texts are stored as given; only the LabelContent constructor shapes them.
    return new LabelContent(origin,
        bitmap, altBitmap, xOffset, yOffset,
        tag, label);
  }
  
  public InfoBubble(Context context, TileData info) {
    this.info = info;
    this.context = context;
  }

  public int compareDepth(InfoBubble other) {
    // Equal screen rows fall back to hash codes, so two distinct bubbles on one row rarely compare
    // as equal.
    if (this.sortKey == other.sortKey) {
      return this.hashCode() - other.hashCode();
    } else {
      return this.sortKey - other.sortKey;
    }
  }

  public TileData getInfo() {
    return info;
  }
  
  /**
   * Builds texture coordinates covering the bitmap area of the given
   * texture.
   */
  private TexCoordArray createQuadMesh(Texture texture) {
    TexCoordArray result = new TexCoordArray(8);
    float right = texture.getWidth();
    float bottom = texture.getHeight(); 
    // Four corners, in the order used by the four-vertex triangle fan in draw, span the texture's
    // full width and height.
    result.addTexCoord(0, bottom);
    result.addTexCoord(right, bottom);
    result.addTexCoord(right, 0);
    result.addTexCoord(0, 0);
    return result;
  }
  
  private Texture uploadTexture(GlFrame frame, Bitmap bitmap) {
    // A cache hit takes another retain, so each bubble's later release balances its own use.
    Texture texture = (Texture) renderer.getTextureCache().get(bitmap);
    
    if (texture == null) {
      texture = new Texture(frame);
      texture.setCached(true);
      
      texture.loadBitmap(bitmap);
      
      renderer.getTextureCache().put(bitmap, texture);
    } else {
      texture.retain();
    }
    
    return texture;
  }
    
  @Override
  public void draw(GlFrame frame, MapCamera camera, int currentMode, int pass) {
    // Pass 2 and above are ignored.
    if (pass > 1 || renderer == null || this.zoomScale == 0) {
      return;
    }

    GL10 gl10 = frame.getGl();
    
    Bitmap bitmap = info.getAltBitmap();
    Bitmap secondaryBitmap = info.getBitmap();
    
    // Pass 0 returns here, before the matrix push, when there is no alternate bitmap.
    if (pass == 0 && primaryTexture == null) {
      if (bitmap == null) {
        // Nothing to draw in this pass.
        return;
      }
      
      primaryTexture = uploadTexture(frame, bitmap);
      primaryMesh = createQuadMesh(primaryTexture);
    } else if (pass == 1 && secondaryTexture == null) {
      secondaryTexture = uploadTexture(frame, secondaryBitmap);
      secondaryMesh = createQuadMesh(secondaryTexture);
    }

    Vector2 origin = info.getOrigin();
    // Rounding the projected origin to whole pixels and mapping it back keeps label texels aligned
    // to screen pixels. For example, (100.6, 40.2) snaps to (101, 40).
    if (hasLabel()) {
      if (labelTexture == null) {
        labelTexture = new Texture(frame);
        labelTexture.loadBitmap(labelBitmap);
      }
      
      // Snap the origin to whole screen pixels.
      
      camera.worldToScreen(origin, scratchPoint);
      int xPixel = Math.round(scratchPoint[0]);
      int yPixel = Math.round(scratchPoint[1]);
      origin = camera.screenToMap(xPixel, yPixel); 
    }
    gl10.glPushMatrix();
    
    // Scaling by zoomScale makes one model unit one screen pixel, so the later glScalef by bitmap
    // size gives a quad of the bitmap's pixel size.
    CameraTransforms.applyTransform(gl10, camera, origin, zoomScale);

    if (pass == 0) {
      // Pass 0 uses these fixed rotations; pass 1 uses the camera's rotation instead.
      gl10.glRotatef(-45, 0, 0, 1);
      gl10.glRotatef(-90, 1, 0, 0);
      primaryMesh.bindTexCoords(gl10);
      primaryTexture.bind(gl10);
    } else {
      CameraTransforms.applyRotation(gl10, camera);
      
      if (hasLabel()) {
        // Render label into world space, above the icon.
        
        gl10.glPushMatrix();

        // Calculate label resize factor.
        
        float uncorrectedScale = camera.getEyePosition().distanceTo(info.getOrigin()) 
            / camera.getDistance();
        
        float scaledWidth = uncorrectedScale * labelBitmap.getWidth();
        float scaledHeight = uncorrectedScale * labelBitmap.getHeight();
        
        // Apply a scale of the width and height and offset from the icon.
  
        gl10.glTranslatef(
            -0.5f * scaledWidth,
            0,
            info.getFlags());
          
        gl10.glScalef(scaledWidth, 1, scaledHeight);

        boolean isHighlighted = highlighted;
        // MODULATE multiplies the label by the color (1, about 0.90, about 0.45, 1). The mode
        // returns to REPLACE after the draw.
        if (isHighlighted) {
          gl10.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, 
              GL10.GL_MODULATE);
          gl10.glColor4x(0x10000, 0xE700, 0x7300, 0x10000);
        }
        
        renderer.getUnitSquareVertices().bindVertices(gl10);
        labelTexture.bind(gl10);
        
        gl10.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
        
        gl10.glPopMatrix();
        
        if (isHighlighted) {
          gl10.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, 
              GL10.GL_REPLACE);
        }
      }
      
      secondaryMesh.bindTexCoords(gl10);
      secondaryTexture.bind(gl10);
      // The icon quad below is sized by the main bitmap in this pass.
      bitmap = secondaryBitmap;
    }

    // The icon quad is sized by the bitmap of the current pass.
    float scaledOriginX = - (float) info.getVersion() /
        bitmap.getWidth();
    float scaledOriginY = - 1.0f + (float) info.getFlags() /
        bitmap.getHeight(); 

    gl10.glScalef(bitmap.getWidth(), 1, bitmap.getHeight());
    gl10.glTranslatef(scaledOriginX, 0, scaledOriginY);
    
    gl10.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
    
    gl10.glPopMatrix();
  }

  void setRenderer(LayerGroup renderer) {
    this.renderer = renderer;
  }
  
  void setHighlighted(boolean highlighted) {
    this.highlighted = highlighted;
  }

  public boolean hitTest(int x, int y, MapCamera camera) {
    int[] icon = camera.worldToScreenInt(info.getOrigin());
    
    // The box starts getVersion() pixels left and getFlags() pixels above the origin and spans the
    // main bitmap. It is padded by 12 pixels times the screen resolution, so a resolution of 2
    // gives 24 pixels on each side.
    int left = icon[0] - info.getVersion();
    int right = left + info.getBitmap().getWidth();

    int padding = (int)(12 * camera.getResolution());
    
    if (x < (left - padding) || x > (right + padding)) {
      return false;
    }

    int top = icon[1] - info.getFlags();
    int bottom = top + info.getBitmap().getHeight();

    if (y < (top - padding) || y > (bottom + padding)) {
      return false;
    }

    return true;
  }

  public boolean updateScale(MapCamera camera) {
    Vector2 bubbleOrigin = info.getOrigin();

    float cameraDistance = camera.getDistance();
    
    float atlasMetersPerMeshUnit = 
        camera.pixelsToMeters(1, cameraDistance);
    // The map length of one pixel at the camera's distance becomes the draw scale.
    float zoomScale = atlasMetersPerMeshUnit;
    
    this.zoomScale = zoomScale;
    
    // Perform a projection of the bubble origin into screen coordinates.
    
    float[] screenPoint = scratchPoint;
    camera.worldToScreen(bubbleOrigin, screenPoint);
    // Screen Y in 16.16 form keeps sub-pixel order after the int cast, so bubbles lower on screen
    // sort later.
    sortKey = (int)(screenPoint[1] * 0x10000);

    return true;
  }

  public GeoPoint getPosition() {
    Vector2 origin = info.getOrigin();
    return new GeoPoint(origin.getLatE6(), origin.getLngE6());
  }
  
  public boolean hitTestLabel(int x, int y, MapCamera camera) {
    if (!hasLabel()) {
      return false;
    }
    
    int[] icon = camera.worldToScreenInt(info.getOrigin());
    
    // The label box is centered horizontally on the origin. Its bottom sits getFlags() above the
    // origin, it extends labelHeight upward, and it uses the same padding as hitTest.
    int left = icon[0] - labelWidth / 2 ;
    int right = left + labelWidth;

    int padding = (int) (12 * camera.getResolution());
    
    if (x < (left - padding) || x > (right + padding)) {
      return false;
    }

    int bottom = icon[1] - info.getFlags();
    int top = bottom - labelHeight;

    if (y < (top - padding) || y > (bottom + padding)) {
      return false;
    }

    return true;
  }

  public boolean hasLabel() {
    return labelBitmap != null;
  }

  @Override
  public int compareTo(Object o) {
    return compareDepth((InfoBubble) o);
  }

  void ensureLabelBitmap() {
    if (labelBitmap == null) {
      labelBitmap = renderLabelBitmap();
      // Highlighting is reset only when a new label is rendered.
      highlighted = false;
    }
  }
  
  // Renders the label layout into a power-of-two sized bitmap.
  private Bitmap renderLabelBitmap() {
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    LinearLayout bubble =
      (LinearLayout) inflater.inflate(R.layout.bubble, null);
    TextView detail = (TextView) bubble.findViewById(R.id.detail);
    detail.setText(info.getTag());
    TextView description = (TextView) bubble.findViewById(R.id.description);
    String label = info.getLabel();
    // A null or empty label hides the description view, so only the tag line is laid out.
    if (label == null || label.length() == 0) {
      description.setVisibility(View.GONE);
    } else {
      description.setText(info.getLabel());
    }

    int maxW = context.getResources().getDimensionPixelSize(
        R.dimen.InfoBubbleLabelMaxWidth);
    int maxH = context.getResources().getDimensionPixelSize(
        R.dimen.InfoBubbleLabelMaxHeight);
    // AT_MOST caps the measured size at the resource limits while allowing smaller content.
    bubble.measure(View.MeasureSpec.makeMeasureSpec(maxW, View.MeasureSpec.AT_MOST),
        View.MeasureSpec.makeMeasureSpec(maxH, View.MeasureSpec.AT_MOST));
    labelWidth = bubble.getMeasuredWidth();
    labelHeight = bubble.getMeasuredHeight();
    bubble.layout(0, 0, labelWidth, labelHeight);

    int powW = Texture.roundUpToPowerOfTwo(labelWidth, 64);
    int powH = Texture.roundUpToPowerOfTwo(labelHeight, 32);
    Bitmap bitmap = Bitmap.createBitmap(powW, powH, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(0x00000000);
    Canvas canvas = new Canvas(bitmap);
    // The layout is centered horizontally and bottom-aligned in the larger bitmap. For example, a
    // 100×40 layout in a 128×64 bitmap is drawn at (14, 24).
    canvas.translate((powW - labelWidth) / 2, (powH - labelHeight));
    bubble.draw(canvas);
    return bitmap;
  }

  void releaseLabel() {
    // Both handles are nulled, so hasLabel turns false and a later ensureLabelBitmap renders the
    // label again.
    if (labelTexture != null) {
      labelTexture.release();
      labelTexture = null;
    }
    if (labelBitmap != null) {
      labelBitmap.recycle();
      labelBitmap = null;
    }
    highlighted = false;
  }

  int releaseSecondaryTexture() {
    // Zero is returned when no texture is held, so callers can sum the results for memory
    // accounting.
    int textureBytes = 0;
    
    if (secondaryTexture != null) {
      secondaryTexture.release();
      textureBytes = secondaryTexture.getSizeInBytes();
      secondaryTexture = null;
    }

    return textureBytes;
  }

  int releasePrimaryTexture() {
    int textureBytes = 0;
    if (primaryTexture != null) {
      primaryTexture.release();
      textureBytes = primaryTexture.getSizeInBytes();
      primaryTexture = null;
    }
    return textureBytes;
  }
  
}
