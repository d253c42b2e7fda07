package app.map;

import android.graphics.Path;

/**
 * The PathShape of the Android canvas renderer: an android.graphics.Path.
 */
public class CanvasPath implements PathShape {
  private final Path path = new Path();

  public void moveTo(int x, int y) {
    path.moveTo(x, y);
  }

  public void lineTo(int x, int y) {
    path.lineTo(x, y);
  }

  public Path getPath() {
    return path;
  }
}
