/*
 * Holds the styles read from a stream in order, so a style's position is its ID. `Feature.read`
 * looks styles up through `getStyle`.
 */
package app.geo.proj;

import app.maps.util.MapsUtils;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;

public class StyleTable {
  /**
   * This is a raw list, so `getStyle` and `write` cast each element back to `Style`.
   */
  private final ArrayList styles = new ArrayList();

  public static StyleTable read(DataInput input) throws IOException {
    StyleTable table = new StyleTable();
    int count = VarIntCodec.readVarInt(input);
    for (int i = 0; i < count; i++) {
      // The loop index is passed as the ID, tying each style's ID to its position.
      table.styles.add(Style.read(i, input));
    }
    return table;
  }

  public Style getDefaultStyle() {
    return Style.getDefault();
  }

  public Style getStyle(int i) {
    // An ID at or past the end is logged and answered with the shared default style, not an
    // exception.
    if (i >= styles.size()) {
      MapsUtils.logWarning("Style ID out of bounds: " + i + " of " + styles.size());
      return Style.getDefault();
    }
    return (Style) styles.get(i);
  }

  /**
   * Writing in index order keeps each style's ID the same when the table is read back.
   */
  public void write(DataOutput output) throws IOException {
    VarIntCodec.writeVarInt(output, styles.size());
    for (int i = 0; i < styles.size(); i++) {
      ((Style) styles.get(i)).write(output);
    }
  }
}
