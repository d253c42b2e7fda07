/*
 * Holds a stop's address, point, title, token, optional name and integer type, built from a
 * descriptor message, from explicit fields, as a copy, or from a bare point. It offers two
 * comparisons: matches checks type, address, point and token only, while equals and hashCode check
 * all six fields. toProto writes a subset of the fields back into a waypoint message.
 */
package navigation2;

import app.dataservice.GeoProtoUtil;
import app.descriptors.DescriptorRegistry;
import app.geo.GeoPoint;
import app.tags.ProtoMessage;

/**
 * Describes the properties of a stop, to the extent they are known.
 */
public class StopInfo {
  private int type;
  private final String address;
  private String name;
  private final GeoPoint point;
  private final String title;
  private final String token;

  /**
   * The name argument is passed on as the title, so the name field stays null until setName is
   * called. Type is read from field 5 after delegating, because the delegated constructor sets it
   * to 0.
   */
  public StopInfo(final ProtoMessage descriptor, final String name) {
    this(descriptor.getString(1), GeoProtoUtil.fromGeoProto(descriptor.getMessage(2)), name, descriptor.getString(3));
    type = descriptor.getInt(5);
  }

  public StopInfo(final String address, final GeoPoint point,
                  final String title, final String token) {
    this.address = address;
    this.point = point;
    this.title = title;
    this.token = token;
    this.type = 0;
  }

  /**
   * Copies all six fields, including the mutable name and type; the GeoPoint reference is shared
   * rather than copied.
   */
  public StopInfo(final StopInfo descriptor) {
    this.address = descriptor.address;
    this.point = descriptor.point;
    this.title = descriptor.title;
    this.token = descriptor.token;
    this.name = descriptor.name;
    this.type = descriptor.type;
  }

  /**
   * Only the point is set: address, title and token are null and type is 0.
   */
  public StopInfo(final GeoPoint point) {
    this(null, point, null, null);
  }

  public void setType(int newType) {
    this.type = newType;
  }

  public void setName(final String newName) {
    this.name = newName;
  }

  /**
   * Looser than equals because title and name are ignored, so two stops with the same type,
   * address, point and token match even when their names differ.
   */
  public boolean matches(final StopInfo other) {
    if (this == other)
      return true;
    if (other == null)
      return false;
    if (this.type != other.type)
      return false;
    if (address == null) {
      if (other.address != null)
        return false;
    } else if (!address.equals(other.address))
      return false;
    if (point == null) {
      if (other.point != null)
        return false;
    } else if (!point.equals(other.point))
      return false;
    if (token == null) {
      if (other.token != null)
        return false;
    } else if (!token.equals(other.token))
      return false;
    return true;
  }

  /**
   * The field constructors set type to 0, so this is true only after a nonzero type is read from
   * field 5 or set through setType.
   */
  public boolean hasType() {
    return type != 0;
  }

  public GeoPoint getPoint() {
    return point;
  }

  public String getAddress() {
    return address;
  }

  /**
   * The name the directions server gave this stop, or null.
   */
  public String getDescription() {
    return name;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    StopInfo other = (StopInfo) obj;
    if (address == null) {
      if (other.address != null)
        return false;
    } else if (!address.equals(other.address))
      return false;
    if (type != other.type)
      return false;
    if (point == null) {
      if (other.point != null)
        return false;
    } else if (!point.equals(other.point))
      return false;
    if (title == null) {
      if (other.title != null)
        return false;
    } else if (!title.equals(other.title))
      return false;
    if (token == null) {
      if (other.token != null)
        return false;
    } else if (!token.equals(other.token))
      return false;
    if (name == null) {
      if (other.name != null)
        return false;
    } else if (!name.equals(other.name))
      return false;
    return true;
  }


  public String getTitle() {
    return title;
  }
  
  public String getToken() {
    return token;
  }
  
  /**
   * Null fields are left unset. The type is written only together with a point, so a stop without
   * a point loses its type in the message, and title and name are never written.
   */
  public ProtoMessage toProto() {
    ProtoMessage m = new ProtoMessage(DescriptorRegistry.waypointDescriptor);
    if (address != null)
      m.setString(1, address);
    if (point != null) {
      m.setMessage(2, GeoProtoUtil.toGeoProto(point));
      m.setInt(5, type);
    }
    if (token != null)
      m.setString(3, token);
    return m;
  }
  
  @Override
  public int hashCode() {
    // Combines the same six fields as equals with the multiply-by-31 scheme, so stops that are
    // equal also hash equally.
    final int prime = 31;
    int result = 1;
    result = prime * result
        + ((address == null) ? 0 : address.hashCode());
    result = prime * result + type;
    result = prime * result + ((point == null) ? 0 : point.hashCode());
    result = prime * result + ((title == null) ? 0 : title.hashCode());
    result = prime * result + ((token == null) ? 0 : token.hashCode());
    result = prime * result + ((name == null) ? 0 : name.hashCode());
    return result;
  }
  
  @Override
  public String toString() {
    // The name field is left out of this text.
    return "[addr:" + address + " point:" + point + " type:" + type + " title:" + title + " token:" + token + "]";
  }
}
