/*
 * A RouteDirections with status 3 and at most one leg that copies itself by wrapping a snapshot
 * and serializes the record from buildLegRecord(3); unlike DriveSegment it keeps the inherited
 * isAlternative.
 */
package app.model;

import app.ui4.GlyphCache;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

public class WalkSegment
  extends RouteDirections
{
  public WalkSegment(GlyphCache glyphCache)
  {
    super(glyphCache);
    status = 3;
  }
  
  public WalkSegment(RouteStore routeStore)
  {
    super(routeStore, null);
    status = 3;
  }
  
  @Override
  public RouteDirections copy()
  {
    return new WalkSegment(createSnapshot());
  }
  
  @Override
  public int getMaxLegs()
  {
    return 1;
  }
  
  @Override
  int getKind()
  {
    return 0;
  }
  
  @Override
  public void write(DataOutput output)
    throws IOException
  {
    // Works only when the DataOutput is also an OutputStream; otherwise the cast throws
    // ClassCastException.
    buildLegRecord(3).writeTo((OutputStream)output);
  }
}
