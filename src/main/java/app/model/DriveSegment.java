/*
 * A RouteDirections with status 2 and at most one leg, never an alternative, that copies itself by
 * wrapping a snapshot and serializes the record from buildLegRecord(2).
 */
package app.model;

import app.ui4.GlyphCache;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

public class DriveSegment
  extends RouteDirections
{
  public DriveSegment(GlyphCache glyphCache)
  {
    super(glyphCache);
    status = 2;
  }
  
  public DriveSegment(RouteStore routeStore)
  {
    super(routeStore, null);
    status = 2;
  }
  
  @Override
  public RouteDirections copy()
  {
    return new DriveSegment(createSnapshot());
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
  public boolean isAlternative()
  {
    return false;
  }
  
  @Override
  public void write(DataOutput output)
    throws IOException
  {
    // The cast requires the DataOutput to also be an OutputStream, such as a DataOutputStream;
    // otherwise it throws ClassCastException.
    buildLegRecord(2).writeTo((OutputStream)output);
  }
}
