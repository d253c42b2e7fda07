package com.google.android.maps.driveabout.vector;

import app.geo.proj.Vector2;
import app.net.EventBus;
import app.maps.util.MapsUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sends a view point message on the bus only when the rounded zoom level changes or the point has
 * moved far enough since the last message sent.
 */
public class ViewPointSender implements PointConsumer {

  private final EventBus messageBus;

  private Vector2 lastPoint = new Vector2(0, 0);

  /**
   * Starts at -1, outside the clamped range [0, 30], so the first call always sends.
   */
  private int lastZoomLevel = -1;

  private float thresholdSquared = 0;

  public ViewPointSender(EventBus messageBus) {
    this.messageBus = messageBus;
  }

  /**
   * Checks whether we need to send a View Point message.
   * A new point is sent when the zoom level has changed
   * or the view point has moved at least a given distance from the last one.
   */
  @Override
  public void onPoint(Vector2 viewPoint, float zoom) {
    int zoomLevel = Math.round(zoom);
    // Zoom level is integer number, but can come in fractional form.
    // Make sure it falls within [0, 30] range.
    zoomLevel = Math.max(0, Math.min(30, zoomLevel));
    boolean sendViewPoint = (zoomLevel != lastZoomLevel);
    if (!sendViewPoint) {
      float distance = lastPoint.distanceSquared(viewPoint);
      sendViewPoint = (distance >= thresholdSquared);
    }
    // State is updated before the message is written, so a write that fails is logged but not
    // retried until the next threshold crossing.
    if (sendViewPoint) {
      sendViewPoint(viewPoint, zoomLevel);
    }
  }

  void sendViewPoint(Vector2 viewPoint, int zoomLevel) {
    lastPoint = viewPoint;
    lastZoomLevel = zoomLevel;
    // Below zoom level 14 the view range doubles with each level.
    float adj = (float) (zoomLevel < 14 ? 2000 << 14 - zoomLevel : 2000);
    float threshold = adj * (float) Vector2.scaleAt(viewPoint.getY());
    // Squaring so that we don't have to extract root for each comparison.
    thresholdSquared = threshold * threshold;

    int cx = viewPoint.getX();
    int cy = viewPoint.getY();

    // This message is 28 bytes in length.
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(data);
    try {
      out.writeInt(cx); // 4 bytes
      out.writeInt(cy); // 4 bytes
      out.writeInt(cx); // 4 bytes
      out.writeInt(cy); // 4 bytes
      out.writeShort(zoomLevel); // 2 bytes
      out.writeInt(0); // 4 bytes
      out.writeInt(0); // 4 bytes
      out.writeBoolean(true); // 1 byte
      out.writeBoolean(true); // 1 byte
      messageBus.sendMessage(7, data.toByteArray(), false, false);
    } catch (IOException e) {
      MapsUtils.logError("view point", e);
    }
  }

}
