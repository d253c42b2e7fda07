/*
 * Keeps a persisted affine correction that maps a point to a shifted point, and asks for new
 * coefficients when a point leaves the area they were computed for. load reads the saved message
 * from storage and falls back to the identity transform on failure. applyShift transforms a point;
 * when the point lies outside the saved latitude span, it posts this object on the EventBus with
 * that point as pendingLocation, which write encodes. read accepts a message only when its status
 * is 0, copies coefficients, spans and saved centre, and saves them back under the same key.
 */
package app.settings;

import app.core.AppContext;
import app.core.PersistentStore;
import app.descriptors.DescriptorRegistry;
import app.io.Storage;
import app.location2.CellId;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.geo.GeoPoint;
import app.map.LocationCodec;
import app.net.BaseRequest;
import app.net.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LocationOffsetStore extends BaseRequest {
  private static LocationOffsetStore instance;
  public static int sourceTypeA = 460;
  public static int sourceTypeB = 1120;
  private static String coefficientsKey = "savedLocationShiftCoefficients";
  private static long scale = 1000000;
  public static int sourceTypeC = 629;

  private static long typeCheckIntervalMillis = 600000;
  /**
   * Starting one interval in the past makes the first shouldApplyShift call refresh: with a clock
   * at 0, |0 - (-600000)| = 600000, which meets the threshold.
   */
  private static long lastTypeCheckMillis = -typeCheckIntervalMillis;
  /**
   * -1 means no cell id has been read yet, and shouldApplyShift then returns true.
   */
  private static int cachedSourceType = -1;
  private static boolean checkedOnce = false;

  private long[] coefficients;
  private int latitudeSpan;
  private int longitudeSpan;
  private int status;
  private GeoPoint savedLocation;
  private GeoPoint pendingLocation;

  private int offsetX;
  private int offsetY;

  public LocationOffsetStore() {
    // Allocated before load, because both read and reset write into it.
    coefficients = new long[6];
    offsetX = 0;
    offsetY = 0;
    load();
  }

  /**
   * True when location is less than maxDelta from savedLocation on both axes, false when nothing
   * is saved. Longitude wraps at 360 * scale: saved 179,900,000 and point -179,900,000 give dLng
   * -359,800,000, raised to 200,000, and the shorter way round, 200,000, is compared.
   */
  private boolean isWithin(GeoPoint location, int maxDelta) {
    if (savedLocation == null) {
      return false;
    }

    int dLat = Math.abs(location.getLatitude() - savedLocation.getLatitude());
    if (dLat >= maxDelta) {
      return false;
    }

    int dLng = location.getLongitude() - savedLocation.getLongitude();
    while (dLng < 0) {
      dLng += 360 * scale;
    }

    return Math.min(dLng, 360 * scale - dLng) < maxDelta;
  }

  /**
   * The point must lie inside a fixed latitude/longitude box. Inside it, the current cell id is
   * re-read at most once per typeCheckIntervalMillis and cached, and the answer is true while no
   * id is cached or when the cached id equals sourceTypeA or sourceTypeB.
   */
  public static boolean shouldApplyShift(GeoPoint location) {
    if (location == null || location.getLatitude() < 3000000 || location.getLatitude() > 54000000
        || location.getLongitude() < 72000000 || location.getLongitude() > 136000000) {
      return false;
    }

    long now = AppContext.getInstance().getClock().now();
    if (Math.abs(now - lastTypeCheckMillis) >= typeCheckIntervalMillis) {
      CellId cell = CellId.getCurrent();
      // A null current cell keeps the previous cached value, but the check time still advances.
      if (cell != null) {
        cachedSourceType = cell.getCid();
      }
      lastTypeCheckMillis = now;
    }

    return cachedSourceType == -1 ? true : cachedSourceType == sourceTypeA
        || cachedSourceType == sourceTypeB;
  }

  public static LocationOffsetStore getInstance() {
    if (instance == null) {
      createInstance();
    }
    return instance;
  }

  private static synchronized void createInstance() {
    instance = new LocationOffsetStore();
  }

  @Override
  public int getMessageType() {
    return 53;
  }

  @Override
  public void write(DataOutput out) throws IOException {
    ProtoMessage descriptor = new ProtoMessage(DescriptorRegistry.requiredPointDescriptor);
    descriptor.setMessage(2, LocationCodec.encodeLocation(pendingLocation));
    descriptor.writeTo((OutputStream) out);
  }

  public boolean isOutsideLatitudeSpan(GeoPoint location) {
    // With latitudeSpan 0, as after reset, the limit is 0 and every point counts as outside.
    return !isWithin(location, latitudeSpan / 2);
  }

  public void setPendingLocation(GeoPoint location) {
    // Points equal to the saved or already pending location are ignored, so repeated applyShift
    // calls for one point post only one request.
    if (location == null || location.equals(savedLocation) || location.equals(pendingLocation)) {
      return;
    }
    pendingLocation = location;
    EventBus.getInstance().post(this);
  }

  public GeoPoint applyShift(GeoPoint location) {
    // Coefficients are long, so the products are formed in long before dividing by scale. After
    // reset the transform is the identity: lat 40,000,000 gives (0 + 1,000,000 * 40,000,000 + 0) /
    // 1,000,000 = 40,000,000.
    long lat = (coefficients[0] + coefficients[1] * location.getLatitude() + coefficients[2]
        * location.getLongitude())
        / scale;
    long lng = (coefficients[3] + coefficients[4] * location.getLatitude() + coefficients[5]
        * location.getLongitude())
        / scale;

    if (isOutsideLatitudeSpan(location)) {
      setPendingLocation(location);
    }

    // offsetX and offsetY keep the last shift applied, as the shifted coordinate minus the input
    // coordinate.
    offsetX = (int) lat - location.getLatitude();
    offsetY = (int) lng - location.getLongitude();

    return new GeoPoint((int) lat, (int) lng);
  }

  public void reset() {
    coefficients[0] = 0L;
    coefficients[1] = scale;
    coefficients[2] = 0L;
    coefficients[3] = 0L;
    coefficients[4] = 0L;
    coefficients[5] = scale;
    latitudeSpan = 0;
    longitudeSpan = 0;
    offsetX = 0;
    offsetY = 0;
    status = 1;
  }

  public void load() {
    Storage storage = AppContext.getInstance().getStorage();
    // If in is null, read returns false and the store resets.
    DataInput in = PersistentStore.read(storage, coefficientsKey);
    boolean success = false;
    try {
      // called through the base type, whose readFrom declares IOException
      success = ((BaseRequest) this).read(in);
    } catch (IOException e) {
      // An entry that fails to parse is deleted, so later loads start from the identity transform.
      storage.delete(coefficientsKey);
      success = false;
    }
    if (!success) {
      reset();
    }
  }

  public ProtoMessage toMessage() {
    // Field layout must match read: 1 status, 2 the six coefficients in order, 3 saved location, 4
    // longitude span, 5 latitude span.
    ProtoMessage msg = new ProtoMessage(DescriptorRegistry.pointValuesDescriptor);
    msg.setInt(1, status);
    for (int i = 0; i < 6; i++) {
      msg.addInt(2, coefficients[i]);
    }
    msg.setMessage(3, LocationCodec.encodeLocation(savedLocation));
    msg.setInt(4, longitudeSpan);
    msg.setInt(5, latitudeSpan);
    return msg;
  }

  public void save() {
    Storage storage = AppContext.getInstance().getStorage();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try {
      toMessage().writeTo(out);
      storage.write(bytes.toByteArray(), coefficientsKey);
    } catch (IOException e) {
      // On failure the key is removed, so the next load resets instead of using the older entry.
      storage.delete(coefficientsKey);
    }
  }

  @Override
  public boolean read(DataInput in) {
    if (in == null) {
      return false;
    }

    ProtoMessage msg = TagIo.readTag(DescriptorRegistry.pointValuesDescriptor, in);
    if (msg == null) {
      return false;
    }

    // status is kept even when nonzero, but coefficients, spans and saved location then stay as
    // they were.
    status = msg.getInt(1);
    if (status != 0) {
      return false;
    }

    for (int i = 0; i < 6; i++) {
      coefficients[i] = msg.getLong(2, i);
    }
    longitudeSpan = msg.getInt(4);
    latitudeSpan = msg.getInt(5);
    savedLocation = LocationCodec.decodePoint(msg.getMessage(3));
    // Every accepted message is written back to storage, including one just loaded, so the next
    // load sees it.
    if (status == 0) {
      save();
    }

    return status == 0;
  }

  public boolean isWithinLongitudeSpan(GeoPoint location) {
    return isWithin(location, longitudeSpan / 2);
  }

  @Override
  public boolean isCompressed() {
    return false;
  }
}
