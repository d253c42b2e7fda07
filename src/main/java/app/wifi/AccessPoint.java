/*
 * An immutable record of a wifi access point and its cell data, timestamped from the app clock
 * when built. It converts to proto messages through toHeader and toRequest. getInstance returns
 * the source's current point, or a shared empty point with null strings and -1 numbers when no
 * source is set. equals and hashCode use only the MAC and the SSID.
 */
package app.wifi;

import app.core.AppContext;
import app.tags.ProtoMessage;
import html.TextUtil;
import protocol.RequestSchema;

public class AccessPoint {
  
  private static PointSource source;
  private static AccessPoint empty;
  private static boolean enabled_ = true;
  
  private final String macAddress;
  private final String ssid;
  private final int mobileCountryCode;
  private final int cellId;
  private final int signal;
  private final String carrier;
  private final String network;
  private final long timestamp;

  public AccessPoint(String mac, String ssid, int mcc, int cellId,
      int signal, String carrier, String network) {
    this.macAddress = mac;
    this.ssid = ssid;
    this.mobileCountryCode = mcc;
    this.cellId = cellId;
    this.signal = signal;
    this.carrier = carrier;
    this.network = network;
    this.timestamp = AppContext.getInstance().getClock().now();
  }
  
  public static AccessPoint getInstance() {
    return source == null ? getEmpty() : source.get();
  }
  
  public static AccessPoint getEmpty() {
    // Created on first use and then shared; its -1 values are the "unknown" markers that toHeader
    // checks.
    if (empty == null) { empty = new AccessPoint(null, null, -1, -1, -1, null, null); }
    return empty;
  }

  public boolean isValid() {
    // An all-zero MAC counts as invalid, the same as a null MAC.
    return macAddress != null && !macAddress.equals("00-00-00-00-00-00");
  }
  
  // Returns null when neither the network nor the cell id is known.
  public ProtoMessage toHeader() {
    ProtoMessage msg = new ProtoMessage(RequestSchema.requestShape);
    boolean unset = true;
    if (!TextUtil.isEmpty(network)) { unset = false;
    msg.setString(2, network); }
    // -1 is the unset marker, matching getEmpty.
    if (cellId != -1) { unset = false;
    msg.setInt(3, cellId); }
    if (unset) { msg = null; }
    return msg;
  }
  
  /**
   * Puts the timestamp in field 1, and nests the MAC, the SSID and the signal (field 4) in field
   * 2. The country code, cell id, carrier and network are not included.
   */
  public ProtoMessage toRequest() {
    ProtoMessage wifiMsg = new ProtoMessage(RequestSchema.shapeSchema);
    wifiMsg.setLong(1, timestamp);
    ProtoMessage msg = new ProtoMessage(RequestSchema.vehicleSchema);
    msg.setString(1, macAddress);
    msg.setString(2, this.ssid);
    msg.setInt(4, signal);
    wifiMsg.setMessage(2, msg);
    return wifiMsg;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    AccessPoint that = (AccessPoint) o;
    return this.macAddress.equals(that.macAddress)
        && ssid.equals(that.ssid);
  }

  @Override
  public int hashCode() {
    // Combines the same two fields as equals, with multiplier 29, so objects that are equal always
    // have equal hashes.
    int result = macAddress.hashCode();
    result = 29 * result + ssid.hashCode();
    return result;
  }

}
