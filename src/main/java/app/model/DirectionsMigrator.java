/*
 * Reads a directions record in an older binary layout from a DataInput and rebuilds it as
 * ProtoMessages: a route response with origin and destination entries and one route holding one
 * step, wrapped in a request with a title, which DirectionsRoute.parseDirections turns into a
 * DirectionsRoute. Fields must be read in exactly the stream order, including values that are read
 * and thrown away, or every later read is misaligned. Any IOException or OutOfMemoryError gives
 * null.
 */
package app.model;

import logging.Logger;
import app.descriptors.DescriptorRegistry;
import app.tags.ProtoMessage;
import app.ui4.GlyphCache;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class DirectionsMigrator
{
  private DirectionsMigrator() {}
  
  /**
   * Reads a short count and then that many pairs of shorts, writing the pairs back in the same
   * big-endian form without the count; a count of 2 gives 8 bytes, and a count of zero or below
   * gives an empty array.
   */
  protected static byte[] readPairs(DataInput input)
    throws IOException
  {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    DataOutput output = new DataOutputStream(buffer);
    short count = input.readShort();
    int i = 0;
    while (i < count)
    {
      short first = input.readShort();
      short second = input.readShort();
      output.writeShort(first);
      output.writeShort(second);
      i += 1;
    }
    return buffer.toByteArray();
  }
  
  public static DirectionsRoute migrate(DataInput input, GlyphCache glyphCache)
  {
    try
    {
      ProtoMessage directions = new ProtoMessage(DescriptorRegistry.routeResponseDescriptor);
      // The leading byte is consumed and not used.
      input.readByte();
      directions.setInt(1, 0);
      directions.setInt(2, 0);
      ProtoMessage origin = new ProtoMessage(DescriptorRegistry.waypointDescriptor);
      origin.setString(1, input.readUTF());
      ProtoMessage originEntry = directions.createMessage(5);
      originEntry.setInt(6, 0);
      originEntry.addMessage(7, origin);
      directions.addMessage(5, originEntry);
      ProtoMessage destination = new ProtoMessage(DescriptorRegistry.waypointDescriptor);
      destination.setString(1, input.readUTF());
      ProtoMessage destinationEntry = directions.createMessage(5);
      destinationEntry.setInt(6, 0);
      destinationEntry.addMessage(7, destination);
      directions.addMessage(5, destinationEntry);
      ProtoMessage route = directions.createMessage(8);
      ProtoMessage step = new ProtoMessage(DescriptorRegistry.stepDescriptor);
      // Three strings are skipped to reach the waypoint count.
      input.readUTF();
      input.readUTF();
      input.readUTF();
      step.setInt(3, -1);
      int waypointCount = input.readUnsignedByte();
      for (int i = 0; i < waypointCount; i++)
      {
        try
        {
          String name = input.readUTF();
          // The position is read only to advance the stream; it is not stored.
          app.geo.GeoPoint.read(input);
          short kind = input.readShort();
          ProtoMessage waypoint = new ProtoMessage(DescriptorRegistry.waypointDescriptor);
          waypoint.setString(2, name);
          waypoint.setInt(5, kind);
          step.addMessage(10, waypoint);
        }
        catch (EOFException e)
        {
          // A stream that ends inside the waypoint list abandons the whole migration.
          return null;
        }
      }
      // After the waypoints come one more GeoPoint and a block of short pairs, combined into the
      // step's field 7.
      step.addMessage(7, RouteDirections.wrapData(RouteDirections.buildSource(app.geo.GeoPoint.read(input), 1), readPairs(input)));
      route.addMessage(9, step);
      directions.addMessage(8, route);
      String title = "";
      try
      {
        // An EOFException here leaves the title empty and the migration goes on.
        title = input.readUTF();
      }
      catch (EOFException e)
      {
        // the trailing title may be missing
      }
      ProtoMessage request = new ProtoMessage(DescriptorRegistry.requestDescriptor);
      request.setString(1, title);
      request.setMessage(2, directions);
      return DirectionsRoute.parseDirections(request, glyphCache);
    }
    catch (IOException e)
    {
      Logger.log("Migrate Directions", e);
      return null;
    }
    catch (OutOfMemoryError e)
    {
      Logger.log("Migrate Directions", e);
      return null;
    }
  }
}
