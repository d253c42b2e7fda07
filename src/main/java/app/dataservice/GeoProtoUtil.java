package app.dataservice;

import app.descriptors.DescriptorRegistry;
import app.geo.proj.BoundingRect;
import app.geo.GeoPoint;
import app.geo.proj.Vector2;
import app.tags.ProtoMessage;

public class GeoProtoUtil {

  private GeoProtoUtil() {
  }

  /**
   * Width is scaled by the cosine of the center latitude, converted to radians first;
   * 57.29577951308232 is degrees per radian. At 60° latitude cos is 0.5, so a width counts half
   * what it does at the equator. The E6 cast truncates, so 0.0015 becomes 1500.
   */
  public static ProtoMessage toLocationProto(BoundingRect boundingRect) {
    Vector2 center = boundingRect.center();

    double lat = center.getLatitude();
    lat *= Math.PI / 180;
    double latSpan =
        boundingRect.getWidth() * Math.cos(lat) * 5.8516723170686385e-09 * 57.29577951308232;
    /* Convert to E6 */
    int latE6 = (int) (latSpan * 1E6);

    double lon = boundingRect.getHeight() * 5.8516723170686385e-09 * 57.29577951308232;
    /* Convert to E6 */
    int lonE6 = (int) (lon * 1E6);

    ProtoMessage span = new ProtoMessage(
        DescriptorRegistry.viewportDescriptor);
    span.setMessage(1, toPointProto(fromTile(center)));
    span.setInt(2, latE6);
    span.setInt(3, lonE6);
    return span;
  }

  public static ProtoMessage toGeoProto(GeoPoint point) {
    ProtoMessage geopointProto = new ProtoMessage(
        DescriptorRegistry.precisePointDescriptor);
    geopointProto.setInt(1, point.getLatitude());
    geopointProto.setInt(2, point.getLongitude());
    ProtoMessage geoFeatureProto = new ProtoMessage(
        DescriptorRegistry.shapeDescriptor);
    // Type 5 with the point in field 14 matches fromGeoProto's type 5 branch, so the two
    // round-trip.
    geoFeatureProto.setInt(1, 5);
    geoFeatureProto.setMessage(14, geopointProto);
    return geoFeatureProto;
  }
  
  /**
   * Converts a geo proto to a geo point.
   * @param geo The geo proto to convert.
   * @return The geo point represented by the geo proto, or null.
   */
  public static GeoPoint fromGeoProto(ProtoMessage geo) {
    if (geo == null) {
      return null;
    }
    // Type 1 reads field 2, type 5 reads field 14 and type 4 reads tile field 13. Any other type
    // or a missing sub-message yields null.
    int type = geo.getInt(1);
    if (type == 1) {
      ProtoMessage geopoint = geo.getMessage(2);
      if (geopoint == null) {
        return null;
      } else {
        int lat = geopoint.getInt(1);
        int lon = geopoint.getInt(2);
        return new GeoPoint(lat, lon);
      }
    } else if (type == 5) {
      ProtoMessage geopoint = geo.getMessage(14);
      if (geopoint == null) {
        return null;
      } else {
        int lat = geopoint.getInt(1);
        int lon = geopoint.getInt(2);
        return new GeoPoint(lat, lon);
      }
    } else if (type == 4) {
      ProtoMessage tile = geo.getMessage(13);
      if (tile == null) {
        return null;
      } else {
        return fromTile(fromTileProto(tile));
      }
    }
    return null;
  }
  
  /**
   * Converts a point in tile space to a geo point.
   * @param sph The tile space coordinates.
   * @return The geo point for the given coordinate.
   */
  public static GeoPoint fromTile(Vector2 sph) {
    return new GeoPoint(sph.getLatE6(), sph.getLngE6());
  }
  
  /**
   * Creates a Point proto from the given geo point.
   * @param geoPoint The geo point to convert.
   * @return The pointproto for the point.
   */
  public static ProtoMessage toPointProto(GeoPoint geoPoint) {
    ProtoMessage pointProto = new ProtoMessage(
        DescriptorRegistry.pointDescriptor);
    pointProto.setInt(1, geoPoint.getLatitude());
    pointProto.setInt(2, geoPoint.getLongitude());
    return pointProto;
  }
  
  /**
   * Creates a point in tile space from a tile proto.
   * @param tile The tile proto to convert.
   * @return The corresponding point in tile space.
   */
  public static Vector2 fromTileProto(ProtoMessage tile) {
    // Tile size is 2^(23 - field 3). Field 3 = 20 gives 8 units. Tile (1, 1) at field 3 = 23 maps
    // to (1 - 2^29, 2^29 - 1). Field 3 must lie in -7..23 to keep the shift a positive int.
    int originShift = TILE_BIAS - tile.getInt(3);
    int tileSize = 1 << originShift;
    return new Vector2(tile.getInt(1) * tileSize - TILE_ORIGIN_BIAS,
        TILE_ORIGIN_BIAS - tileSize * tile.getInt(2));
  }

  /**
   * 23 and 2^29 = 536870912.
   */
  private static final int TILE_BIAS = 30 - 7;
  private static final int TILE_ORIGIN_BIAS = 1 << (30 - 1);
}
