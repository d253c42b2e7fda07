package protocol;

import app.tags.FieldSpec;
import app.tags.ProtoMessage;

/**
 * Shared message layouts, built once at class initialization. Every constant is public and final,
 * but its field list is filled in by the static block below.
 */
public class RequestSchema {

  /**
   * All specs are constructed in declaration order before the static block runs, so any of them
   * can be passed as a nested spec there.
   */
  public static final FieldSpec requestStop = new FieldSpec();
  public static final FieldSpec requestRoute = new FieldSpec();
  public static final FieldSpec requestTrip = new FieldSpec();
  public static final FieldSpec requestTime = new FieldSpec();
  public static final FieldSpec requestPlace = new FieldSpec();
  public static final FieldSpec requestFare = new FieldSpec();
  public static final FieldSpec requestAgency = new FieldSpec();
  public static final FieldSpec requestHeader = new FieldSpec();
  public static final FieldSpec requestAlert = new FieldSpec();
  public static final FieldSpec requestVehicle = new FieldSpec();
  public static final FieldSpec requestShape = new FieldSpec();
  public static final FieldSpec requestCalendar = new FieldSpec();
  public static final FieldSpec requestRealtime = new FieldSpec();
  public static final FieldSpec requestFeed = new FieldSpec();
  public static final FieldSpec requestLine = new FieldSpec();
  public static final FieldSpec requestSearch = new FieldSpec();
  public static final FieldSpec requestPlan = new FieldSpec();
  public static final FieldSpec replySearch = new FieldSpec();
  public static final FieldSpec replyStop = new FieldSpec();
  public static final FieldSpec replyRoute = new FieldSpec();
  public static final FieldSpec replyTrip = new FieldSpec();
  public static final FieldSpec replyPlace = new FieldSpec();
  public static final FieldSpec stopSchema = new FieldSpec();
  public static final FieldSpec fareSchema = new FieldSpec();
  public static final FieldSpec agencySchema = new FieldSpec();
  public static final FieldSpec routeSchema = new FieldSpec();
  public static final FieldSpec scheduleSchema = new FieldSpec();
  public static final FieldSpec vehicleSchema = new FieldSpec();
  public static final FieldSpec shapeSchema = new FieldSpec();

  static {
    // Each field call takes a type code, a field number and a third value. That value is a Long, a
    // nested FieldSpec, ProtoMessage.defaults or null.
    requestStop.
      field(277,1,null).
      field(277,2,null).
      field(533,3, new Long(-1)).
      field(533,4, new Long(-1)).
      field(533,5, new Long(-9999)).
      field(533,6, new Long(0)).
      field(533,7, new Long(-1)).
      field(533,8,null);
    // Three fields of requestRoute share the requestStop instance as their nested layout.
    requestRoute.
      field(283,1,requestStop).
      field(275,2,null).
      field(1051,3,requestStop).
      field(1051,4,requestStop).
      field(533,5, new Long(0));
    requestTrip.
      field(283,1,null).
      field(283,2,null);
    requestTime.
      field(281,1,null).
      field(277,2,null);
    requestPlace.
      field(1049,1,null).
      field(1051,2,requestTime);
    requestFare.
      field(281,1,null).
      field(277,2,null).
      field(283,3,null).
      field(539,4,null).
      field(539,5,null);
    requestAgency.
      field(533,1,null).
      field(533,2,null).
      field(533,3,null).
      field(533,4,null);
    requestHeader.
      field(539,1,null).
      field(537,2,null).
      field(533,3,null).
      field(533,4,null).
      field(1051,5,null).
      field(531,6,null).
      field(536,7,null).
      field(533,8,null).
      field(537,9,null).
      field(533,10,null).
      field(533,11,null).
      field(533,12,null).
      field(533,13,null).
      field(539,14,null).
      field(537,15,null);
    requestAlert.
      field(539,1,null).
      field(539,2,null).
      field(539,3,null);
    requestVehicle.
      field(533,1,null).
      field(537,2,null).
      field(537,3,null).
      field(533,4,null).
      field(533,5,null);
    requestShape.
      field(537,1,null).
      field(537,2,null).
      field(533,3,null);
    requestRealtime.
      field(281,1,null).
      field(537,2,null).
      field(537,3,null).
      field(537,4,null).
      field(537,5,null).
      field(539,6,null).
      field(539,7,null).
      field(537,8,null);
    requestFeed.
      field(537,1,null).
      field(537,2,null).
      field(533,3,null).
      field(533,4,null).
      field(537,5,null).
      field(533,6,null);
    requestLine.
      field(537,1,null).
      field(537,2,null);
    // Inline specs are new instances, so replyRoute below gets its own REQUEST_ELEMENT specs even
    // though the names match. Field numbers need not be contiguous: 16 and 99 sit beside small
    // numbers.
    requestSearch.
      field(1050,1,new FieldSpec("REQUEST_ELEMENT").
        field(277,2,null).
        field(1050,3,new FieldSpec("REQUEST_ELEMENT_KEY_ELEMENT").
          field(277,4,null).
          field(537,5,null).
          field(539,7,null).
          field(539,8,null)).
        field(539,6,null).
        field(531,16,null).
        field(539,99,null));
    replySearch.
      field(277,1,null).
      field(1050,2,new FieldSpec("REPLY_ELEMENT").
        field(277,3,null));
    replyStop.
      field(281,1,null).
      field(277,2,null).
      field(536,3,null).
      field(539,4,null).
      field(539,5,null);
    replyRoute.
      field(1050,1,new FieldSpec("REQUEST_ELEMENT").
        field(1050,2,new FieldSpec("REQUEST_ELEMENT_KEY_ELEMENT").
          field(277,3,null).
          field(537,4,null).
          field(539,5,null).
          field(539,6,null)).
        field(539,8,replyStop).
        field(539,99,null));
    replyTrip.
      field(277,1,null).
      field(1050,2,new FieldSpec("REPLY_ELEMENT").
        field(277,3,null).
        field(539,4,null).
        field(1051,5,null));
    replyPlace.
      field(539,1,null).
      field(539,2,null).
      field(539,3,null).
      field(539,4,null).
      field(539,99,null);
    stopSchema.
      field(283,1,null).
      field(1051,2,null).
      field(539,3,null).
      field(1051,4,null);
    // Field 2 passes ProtoMessage.defaults as its third value rather than a Long or a spec.
    fareSchema.
      field(535,1,new Long(1)).
      field(536,2,ProtoMessage.defaults).
      field(539,3,null);
    agencySchema.
      field(277,1,null).
      field(539,2,null).
      field(1051,3,null);
    routeSchema.
      field(277,1,null).
      field(1051,2, agencySchema).
      field(537,3,null);
    scheduleSchema.
      field(279,1,null).
      field(279,2,null);
    vehicleSchema.
      field(281,1,null).
      field(537,2,null).
      field(533,3,null).
      field(533,4,null).
      field(533,5,null);
    // vehicleSchema is filled earlier in this block, so it already has its fields when shapeSchema
    // refers to it.
    shapeSchema.
      field(275,1,null).
      field(1051,2,vehicleSchema).
      field(533,3, new Long(0));
  }
}
