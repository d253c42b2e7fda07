/*
 * Checks that parsing a path message that holds no points gives an empty point array and a null
 * centre rather than an exception.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.tags.ProtoMessage;

import org.junit.Test;

public class PathDataTest {

  @Test
  public void aPathSentWithoutPointsHasNoCentre() {
    ProtoMessage msg = new ProtoMessage(null);
    msg.setInt(4, 0);
    msg.setInt(5, 7);
    PathData path = PathData.parse(msg);
    assertEquals(0, path.getPoints().length);
    assertNull(path.getCenter());
  }
}
