package com.google.android.maps.driveabout.vector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Layer of info bubbles (map markers). It draws them nearest last, shares one texture per bitmap
 * among them, and turns taps into focus changes reported to its ViewChangeListeners: a tap on an
 * icon focuses its bubble and shows the label, a tap on the focused label reports it as chosen.
 */
public class LayerGroup extends AbstractLayer {

  /**
   * Quad from 0 to 1 in the x-z plane, drawn as a triangle fan from the bottom left corner, the
   * vertex order of InfoBubble's texture coordinates.
   */
  private final VertexBuffer unitSquare = new ImmutableVertexBuffer(new int[] {
      0, 0, 0,
      0x10000, 0, 0,
      0x10000, 0, 0x10000,
      0, 0, 0x10000
  });

  /** Textures by bitmap, shared by the bubbles that show the same bitmap. */
  private final Hashtable textureCache = new Hashtable();

  private final ArrayList items = new ArrayList();
  private final ArrayList listeners = new ArrayList();
  private InfoBubble focused;

  @Override
  public int getPriority() {
    return 250000;
  }

  /**
   * Pass 0 orders the bubbles by screen depth, then each bubble draws its two passes.
   */
  @Override
  public void draw(GlFrame frame, MapCamera camera, int mode, int pass) {
    if (pass != 0) {
      return;
    }
    InfoBubble[] bubbles;
    synchronized (this) {
      bubbles = (InfoBubble[]) items.toArray(new InfoBubble[items.size()]);
    }
    if (bubbles.length == 0) {
      return;
    }
    for (int i = 0; i < bubbles.length; i++) {
      bubbles[i].updateScale(camera);
    }
    Arrays.sort(bubbles);
    frame.enableTexturing();
    frame.enableTexCoordArray();
    frame.enableBlending();
    unitSquare.bindVertices(frame.getGl());
    for (int bubblePass = 0; bubblePass < 2; bubblePass++) {
      for (int i = 0; i < bubbles.length; i++) {
        bubbles[i].draw(frame, camera, mode, bubblePass);
      }
    }
  }

  /**
   * The focused bubble's label is tested first; then icons from the nearest bubble back.
   */
  @Override
  public boolean onClick(int x, int y, MapCamera camera) {
    InfoBubble hit = null;
    boolean labelHit = false;
    synchronized (this) {
      if (focused != null && focused.hitTestLabel(x, y, camera)) {
        hit = focused;
        labelHit = true;
      } else {
        InfoBubble[] bubbles = (InfoBubble[]) items.toArray(new InfoBubble[items.size()]);
        Arrays.sort(bubbles);
        for (int i = bubbles.length - 1; i >= 0 && hit == null; i--) {
          if (bubbles[i].hitTest(x, y, camera)) {
            hit = bubbles[i];
          }
        }
        if (hit != null) {
          setFocus(hit);
        }
      }
    }
    if (hit == null) {
      return false;
    }
    notifyViewChanged(hit, labelHit);
    return true;
  }

  private void setFocus(InfoBubble bubble) {
    if (focused != null && focused != bubble) {
      focused.releaseLabel();
    }
    focused = bubble;
    bubble.ensureLabelBitmap();
    bubble.setHighlighted(true);
  }

  private void notifyViewChanged(InfoBubble bubble, boolean chosen) {
    ViewChangeListener[] copy;
    synchronized (this) {
      copy = (ViewChangeListener[]) listeners.toArray(new ViewChangeListener[listeners.size()]);
    }
    for (int i = 0; i < copy.length; i++) {
      copy[i].onViewChanged(this, bubble, chosen);
    }
  }

  public synchronized void addListener(ViewChangeListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public synchronized void addItem(InfoBubble bubble) {
    bubble.setRenderer(this);
    items.add(bubble);
  }

  public synchronized void removeItem(InfoBubble bubble) {
    if (items.remove(bubble)) {
      release(bubble);
    }
  }

  public synchronized void removeAllItems() {
    for (int i = 0; i < items.size(); i++) {
      release((InfoBubble) items.get(i));
    }
    items.clear();
  }

  /**
   * Removes the bubbles whose filter answer differs from keepAccepted: with false, the bubbles the
   * filter accepts are removed.
   */
  public synchronized void removeMatching(InfoBubbleFilter filter, boolean keepAccepted) {
    for (int i = items.size() - 1; i >= 0; i--) {
      InfoBubble bubble = (InfoBubble) items.get(i);
      if (filter.accept(bubble) != keepAccepted) {
        items.remove(i);
        release(bubble);
      }
    }
  }

  /** The data of the focused bubble, or null. */
  public synchronized TileData getFocused() {
    return focused == null ? null : focused.getInfo();
  }

  public synchronized void clearFocus() {
    if (focused != null) {
      focused.releaseLabel();
      focused = null;
    }
  }

  private void release(InfoBubble bubble) {
    if (bubble == focused) {
      focused = null;
    }
    bubble.releaseLabel();
    bubble.releasePrimaryTexture();
    bubble.releaseSecondaryTexture();
  }

  Hashtable getTextureCache() {
    return textureCache;
  }

  VertexBuffer getUnitSquareVertices() {
    return unitSquare;
  }
}
