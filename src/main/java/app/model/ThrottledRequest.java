package app.model;

import app.core.AppContext;
import app.descriptors.DescriptorRegistry;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import app.net.BaseRequest;

/**
 * Request that sends a protobuffer to the server. A request is throttled when
 * throttling is forced, or when the session has reached its request count or
 * duration limit.
 */
public class ThrottledRequest extends BaseRequest {

  /**
   * Counts requests that are created but not yet written. sessionStart is the time the count last
   * rose from 0.
   */
  private static int instanceCount;
  private static long sessionStart;
  
  static boolean enabled = true;
  /**
   * Guards instanceCount and sessionStart. The seen table is not covered by this lock.
   */
  private static final Object lock = new Object();

  /**
   * Keys of requests already seen, grouped by their required match key.
   */
  private static final Hashtable seen = new Hashtable();
  /**
   * Protobuf to log.
   */
  private final ProtoMessage payload;
  /**
   * Should this request be throttled?
   */
  private final boolean throttled;
  /**
   * Has the instance count been decremented?
   */
  private boolean closed;

  /**
   * Creates a new throttled (or not) request using the given protobuf for the
   * request data.
   * 
   * @param req protobuffer to send as part of the request.
   * @param forceThrottle forces the request to be throttled.
   */
  ThrottledRequest(ProtoMessage req, boolean forceThrottle) {
    payload = req;
    
    // The clock is read before the lock is taken.
    long now = currentTime();
    synchronized (lock) {
      if (forceThrottle) {
        throttled = true;
      } else {
        // A request is throttled with 10 or more unwritten requests, or when any are outstanding
        // and 30000 ms (30 s) have passed since the session began.
        boolean maxCountReached = instanceCount >= 10;
        boolean maxTimeReached = instanceCount > 0
            && ((now - sessionStart) >= 30000L);
        throttled = maxCountReached || maxTimeReached;
      }
      // A new session starts whenever the outstanding count is 0.
      if (instanceCount == 0) {
        sessionStart = now;
      }
      instanceCount++;
    }
  }

  /**
   * Checks whether the given request type is a supported one.
   * 
   * @param requestType the request type to test.
   * @return {@code true} if the type is supported, {@code false} otherwise.
   */
  public static boolean isSupportedType(int requestType) {
    boolean result;
    // Types 4 to 16 inclusive are supported.
    switch (requestType) {
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
        result = true;
        break;
      default:
        result = false;
        break;

    }
    return result;
  }

  /**
   * Determines whether the request is considered a duplicate of another request
   * that has already been sent.
   * 
   * @param req the event request to check for duplication.
   * @return {@code true} if duplicate, {@code false} if not.
   */
  static boolean isDuplicate(ProtoMessage req) {
    // A two-level lookup. The first occurrence of a key pair is recorded and returns false; the
    // same pair again returns true.
    String requiredMatch = buildKey(req);
    String optionalMatch = buildAltKey(req);
    Hashtable matches = (Hashtable) seen.get(requiredMatch);
    if (matches == null) {
      matches = new Hashtable();
      seen.put(requiredMatch, matches);
    } else if (matches.containsKey(optionalMatch)) {
      return true;
    }
    matches.put(optionalMatch, optionalMatch);
    return false;
  }

  /**
   * Removes the event request from the list of seen queries.
   * 
   * @param req the request to forget.
   */
  static void forget(ProtoMessage req) {
    String requiredMatch = buildKey(req);
    // Drops every alternate key recorded under this required key.
    seen.remove(requiredMatch);
  }
  
  /**
   * Returns the required match key used to dedupe queries.
   * 
   * @param req request to find a match for.
   * @return the key used to match this query.
   */
  private static String buildKey(ProtoMessage req) {
    // Missing fields add nothing, so only field 8 equal to 3 gives "_3". The underscore keeps the
    // two fields apart.
    StringBuffer key = new StringBuffer();
    if (req.has(5)) {
      key.append(req.getString(5));
    }
    key.append("_");
    if (req.has(8)) {
      key.append(req.getInt(8));
    }

    return key.toString();
  }
  
  /**
   * Returns the optional match key used to further dedupe queries.
   * 
   * @param req request to find a match for.
   * @return the key used to match this query.
   */
  private static String buildAltKey(ProtoMessage req) {
    StringBuffer key = new StringBuffer();
    if (req.has(6)) {
      key.append(req.getString(6));
    }
    key.append("_");
    if (req.has(1)) {
      key.append(req.getInt(1));
    }

    return key.toString();
  }
  
  @Override
  public boolean isPersistent() {
    return false;
  }

  @Override
  public int getMessageType() {
    return 74;
  }

  @Override
  public void write(DataOutput writer) throws IOException {
    // The count is decremented only once, even if write is called again.
    if (!closed) {
      synchronized (lock) {
        instanceCount--;
      }
    }
    closed = true;
    payload.writeTo((OutputStream) writer);
  }

  @Override
  public boolean read(DataInput reader) {
    // The response is read and discarded.
    TagIo.readTag(DescriptorRegistry.containerRequestDescriptor, reader);
    return true;
  }

  /**
   * Protected so a subclass can supply its own time source.
   */
  protected long currentTime() {
    return AppContext.getInstance().getClock().now(); 
  }
  
  @Override
  public boolean isImmediate() {
    return !throttled;
  }
  
  @Override
  public boolean isRetryable() {
    return false;
  }
  
  public boolean isLoggable() {
    return false;
  }
}
