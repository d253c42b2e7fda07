package com.google.googlenav.ui.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import app.core.AppContext;
import app.geo.ZoomLevel;
import app.map.CanvasRenderer;
import app.map.TrafficSegment;
import app.map.TileContext;
import app.map.Tile;
import app.map.TrafficData;
import app.text.Image;
import app.ui4.BaseBehavior;
import app.ui4.PathLabelPlacer;
import app.ui4.Painter;
import graphics.BitmapImage;

/**
 * Draws the traffic and line overlay tiles on Android: the traffic segments of the tile's data,
 * then the lines, shapes and labels of the registered rows, into a transparent bitmap the size of
 * the tile.
 */
public class NavigationViewImpl extends BaseBehavior {
  private final CanvasRenderer trafficRenderer = new CanvasRenderer();
  private final CanvasPainter painter = new CanvasPainter();

  /** Tiles are drawn as soon as data or rows exist. */
  protected boolean isReady() {
    return owner != null;
  }

  /** Returns null when there is nothing to draw on the tile. */
  protected Image renderTile(TileContext ctx, TrafficData data) {
    TrafficSegment[] segments = data == null ? null : data.getSegments();
    PathLabelPlacer placer = getPanel();
    if ((segments == null || segments.length == 0) && placer == null) {
      return null;
    }
    Tile tile = ctx.getTile();
    int size = Tile.getTileSize();
    BitmapImage image = (BitmapImage) AppContext.getInstance().getImageFactory()
        .createImage(size, size, true);
    Canvas canvas = new Canvas(image.getBitmap());
    if (segments != null) {
      trafficRenderer.setCanvas(canvas);
      for (int i = 0; i < segments.length; i++) {
        segments[i].draw(trafficRenderer, tile);
      }
    }
    if (placer != null) {
      painter.canvas = canvas;
      placer.draw(painter, tile.getPixelX(), tile.getPixelY(), size, size, tile.getZoom());
    }
    return image;
  }

  /**
   * The Painter of PathLabelPlacer on an Android canvas. A line is begun with drawRect (color,
   * width, style), grown by drawPolygon one segment at a time, and ended with clear. Colors are
   * RGB; -1 means none.
   */
  private static final class CanvasPainter implements Painter {
    Canvas canvas;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public void drawRect(int color, int width, int style) {
      path.reset();
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeJoin(Paint.Join.ROUND);
      paint.setStrokeCap(Paint.Cap.ROUND);
      paint.setStrokeWidth(width);
      paint.setColor(0xFF000000 | color);
    }

    public void drawPolygon(int[] to, int[] from, boolean newSegment) {
      if (newSegment) {
        path.moveTo(from[0], from[1]);
      }
      path.lineTo(to[0], to[1]);
    }

    public void clear() {
      canvas.drawPath(path, paint);
      path.reset();
    }

    /** A box of w by h centred on x, y. */
    public void drawFrame(int x, int y, int w, int h, int lineWidth, int lineColor,
                          int fillColor) {
      if (fillColor != -1) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF000000 | fillColor);
        canvas.drawRect(x - w / 2, y - h / 2, x + w / 2, y + h / 2, paint);
      }
      if (lineColor != -1) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        paint.setColor(0xFF000000 | lineColor);
        canvas.drawRect(x - w / 2, y - h / 2, x + w / 2, y + h / 2, paint);
      }
    }

    /** A filled shape of several parts (points packed as by PathLabelPlacer.pack). */
    public void drawGrid(long[][] parts, int lineColor, int lineWidth, int fillColor) {
      Path shape = new Path();
      shape.setFillType(Path.FillType.EVEN_ODD);
      for (int i = 0; i < parts.length; i++) {
        if (parts[i] == null || parts[i].length == 0) {
          continue;
        }
        shape.moveTo(PathLabelPlacer.xOf(parts[i][0]), PathLabelPlacer.yOf(parts[i][0]));
        for (int j = 1; j < parts[i].length; j++) {
          shape.lineTo(PathLabelPlacer.xOf(parts[i][j]), PathLabelPlacer.yOf(parts[i][j]));
        }
        shape.close();
      }
      if (fillColor != -1) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF000000 | fillColor);
        canvas.drawPath(shape, paint);
      }
      if (lineColor != -1) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        paint.setColor(0xFF000000 | lineColor);
        canvas.drawPath(shape, paint);
      }
    }
  }
}
