/*
 * A non-cacheable request of message type 64. write wraps a label, optional details with up to two
 * waypoint strings and optional HelpContent data in a packet. read marks success when the status
 * field is 0 and then parses the record with RouteParser. onComplete reports the ok flag and the
 * parsed result to the callback.
 */
package app.model;

import app.descriptors.DescriptorRegistry;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.ui3.HelpContent;
import app.geo.GeoPoint;
import html.TextUtil;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import app.net.BaseRequest;

public class RouteRequest extends BaseRequest {
  
  private boolean ok;
  /**
   * Stays null unless the response status is 0.
   */
  private MediaItem result;
  private String label;
  private ProtoMessage details;
  private final String[] waypoints;
  private final HelpContent latLng;
  private ResultCallback callback;
  
  public RouteRequest(String title, ProtoMessage details, String[] waypoints,
      HelpContent latlon, ResultCallback callback) {
    this.label = title;
    this.details = details;
    this.waypoints = waypoints;
    this.latLng = latlon;
    this.callback = callback;
  }
  /**
   * Both coordinates are multiplied by 10, so a latitude of 37422000 is sent as 374220000.
   */
  public static ProtoMessage encodeLatLon(GeoPoint point) {
    ProtoMessage descriptor = 
        new ProtoMessage(DescriptorRegistry.placeDescriptor);
    ProtoMessage latlon = new ProtoMessage(DescriptorRegistry.positionDescriptor);
    latlon.setInt(1, point.getLatitude() * 10);
    latlon.setInt(2, point.getLongitude() * 10);
    descriptor.setMessage(1, latlon);
    return descriptor;
  }
  private void addWaypoints(ProtoMessage descriptor) {
    if (waypoints != null) {
      // Only the first two entries are used, at positions 0 and 1 of field 4, and empty strings
      // are skipped.
      if (waypoints.length > 0 && !TextUtil.isEmpty(waypoints[0])) {
        descriptor.addString(4, 0, waypoints[0]);
      }
      if (waypoints.length > 1 && !TextUtil.isEmpty(waypoints[1])) {
        descriptor.addString(4, 1, waypoints[1]);
      }
    }
  }
  
  @Override
  public boolean isCacheable() {
    return false;
  }
  
  @Override
  public int getMessageType() {
    return 64;
  }
  
  @Override
  public void write(DataOutput writer) throws IOException {
    // An empty label becomes string 224 when HelpContent is present. The field itself is
    // overwritten, so later writes keep that label.
    if (TextUtil.isEmpty(label) && latLng != null) {
      label = (StringTable.getString(224));
    }
    ProtoMessage request =
        new ProtoMessage(DescriptorRegistry.packetDescriptor);
    ProtoMessage wrapper = 
        new ProtoMessage(DescriptorRegistry.placeDetailDescriptor);
    wrapper.setString(4, label);
    wrapper.setInt(1, 0);
    wrapper.setBool(2, true);
    wrapper.setBool(8, false);
    if (details != null) {
      // The waypoints are added to the caller's details message before it is attached.
      addWaypoints(details);
    }
    
    if (details != null) {
      wrapper.setMessage(5, details);
    }
    if (latLng != null) {
      ProtoMessage slLoc = new ProtoMessage(
          DescriptorRegistry.blobDescriptor);
      slLoc.setBytes(1, latLng.data);
      slLoc.setString(2, latLng.encoding);
      wrapper.setMessage(7, slLoc);
    }
    request.setMessage(1, wrapper);
    request.writeTo((OutputStream) writer);
  }
  
  @Override
  public boolean read(DataInput reader) {
    ProtoMessage response = TagIo.readTag(
        DescriptorRegistry.envelopeRequestDescriptor, reader);
    // A status other than 0 leaves ok false and result null.
    ok = response.getInt(1) == 0;
    if (ok) {
      ProtoMessage envelope = response.getMessage(3);
      result = RouteParser.parseRecord(
          envelope.getMessage(1));
    }
    return true;
  }

  @Override
  public void onComplete() {
    // Without a callback the outcome is dropped.
    if (callback != null) {
      callback.onResult(ok, result);
    }
  }
}
