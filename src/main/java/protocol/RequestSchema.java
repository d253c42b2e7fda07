/*
 * Declares the protocol's message layouts as shared FieldSpec instances and fills them once, in
 * the static initializer, when the class is first used. Every field is declared before the block,
 * so each add call lands on an already constructed spec. Some specs nest others by reference, as
 * requestRoute does with requestStop and shapeSchema with vehicleSchema, and ReplySchema nests
 * stopSchema and routeSchema from here. Each shared spec that another one nests is filled earlier
 * in the block. Some nested specs are built inline with a name string instead of being kept in a
 * field.
 */
package protocol;

import app.tags.FieldSpec;
import app.tags.ProtoMessage;

public class RequestSchema {

  /**
   * final fixes only the references; the static block below adds each spec's fields after all of
   * them exist.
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
    // Each add call takes a type code, a field number and a third value. That value is a Long, a
    // nested FieldSpec, a Boolean default (ProtoMessage.TYPE_INT32 is false) or null.
    requestStop.
      add(277,1,null).
      add(277,2,null).
      add(533,3, new Long(-1)).
      add(533,4, new Long(-1)).
      add(533,5, new Long(-9999)).
      add(533,6, new Long(0)).
      add(533,7, new Long(-1)).
      add(533,8,null);
    // Fields 1, 3 and 4 all point at the one requestStop instance, so any change to requestStop's
    // fields reaches all three.
    requestRoute.
      add(283,1,requestStop).
      add(275,2,null).
      add(1051,3,requestStop).
      add(1051,4,requestStop).
      add(533,5, new Long(0));
    requestTrip.
      add(283,1,null).
      add(283,2,null);
    requestTime.
      add(281,1,null).
      add(277,2,null);
    // Field 2 nests requestTime, filled just above.
    requestPlace.
      add(1049,1,null).
      add(1051,2,requestTime);
    requestFare.
      add(281,1,null).
      add(277,2,null).
      add(283,3,null).
      add(539,4,null).
      add(539,5,null);
    requestAgency.
      add(533,1,null).
      add(533,2,null).
      add(533,3,null).
      add(533,4,null);
    requestHeader.
      add(539,1,null).
      add(537,2,null).
      add(533,3,null).
      add(533,4,null).
      add(1051,5,null).
      add(531,6,null).
      add(536,7,null).
      add(533,8,null).
      add(537,9,null).
      add(533,10,null).
      add(533,11,null).
      add(533,12,null).
      add(533,13,null).
      add(539,14,null).
      add(537,15,null);
    requestAlert.
      add(539,1,null).
      add(539,2,null).
      add(539,3,null);
    requestVehicle.
      add(533,1,null).
      add(537,2,null).
      add(537,3,null).
      add(533,4,null).
      add(533,5,null);
    requestShape.
      add(537,1,null).
      add(537,2,null).
      add(533,3,null);
    requestRealtime.
      add(281,1,null).
      add(537,2,null).
      add(537,3,null).
      add(537,4,null).
      add(537,5,null).
      add(539,6,null).
      add(539,7,null).
      add(537,8,null);
    requestFeed.
      add(537,1,null).
      add(537,2,null).
      add(533,3,null).
      add(533,4,null).
      add(537,5,null).
      add(533,6,null);
    requestLine.
      add(537,1,null).
      add(537,2,null);
    // Builds two levels of inline specs: field 1 holds a spec named REQUEST_ELEMENT, whose field 3
    // holds REQUEST_ELEMENT_KEY_ELEMENT with fields 4, 5, 7 and 8. Field 6 is added after that
    // inner spec closes, so add order here is not field-number order.
    requestSearch.
      add(1050,1,new FieldSpec("REQUEST_ELEMENT").
        add(277,2,null).
        add(1050,3,new FieldSpec("REQUEST_ELEMENT_KEY_ELEMENT").
          add(277,4,null).
          add(537,5,null).
          add(539,7,null).
          add(539,8,null)).
        add(539,6,null).
        add(531,16,null).
        add(539,99,null));
    replySearch.
      add(277,1,null).
      add(1050,2,new FieldSpec("REPLY_ELEMENT").
        add(277,3,null));
    replyStop.
      add(281,1,null).
      add(277,2,null).
      add(536,3,null).
      add(539,4,null).
      add(539,5,null);
    // Reuses the name strings of requestSearch's inline specs but builds new instances, and the
    // outer element's field 8 nests replyStop, filled just above.
    replyRoute.
      add(1050,1,new FieldSpec("REQUEST_ELEMENT").
        add(1050,2,new FieldSpec("REQUEST_ELEMENT_KEY_ELEMENT").
          add(277,3,null).
          add(537,4,null).
          add(539,5,null).
          add(539,6,null)).
        add(539,8,replyStop).
        add(539,99,null));
    replyTrip.
      add(277,1,null).
      add(1050,2,new FieldSpec("REPLY_ELEMENT").
        add(277,3,null).
        add(539,4,null).
        add(1051,5,null));
    replyPlace.
      add(539,1,null).
      add(539,2,null).
      add(539,3,null).
      add(539,4,null).
      add(539,99,null);
    // ReplySchema.stopReply nests this spec as its field 2.
    stopSchema.
      add(283,1,null).
      add(1051,2,null).
      add(539,3,null).
      add(1051,4,null);
    // Field 2 passes a Boolean default as its third value rather than a Long or a spec.
    fareSchema.
      add(535,1,new Long(1)).
      add(536,2,ProtoMessage.TYPE_INT32).
      add(539,3,null);
    // routeSchema nests this spec as its field 2 just below.
    agencySchema.
      add(277,1,null).
      add(539,2,null).
      add(1051,3,null);
    // Field 2 nests agencySchema; ReplySchema.routeReply nests this spec in turn, giving three
    // levels.
    routeSchema.
      add(277,1,null).
      add(1051,2, agencySchema).
      add(537,3,null);
    scheduleSchema.
      add(279,1,null).
      add(279,2,null);
    vehicleSchema.
      add(281,1,null).
      add(537,2,null).
      add(533,3,null).
      add(533,4,null).
      add(533,5,null);
    // Field 2 nests vehicleSchema, filled just above, and field 3 defaults to Long 0.
    shapeSchema.
      add(275,1,null).
      add(1051,2,vehicleSchema).
      add(533,3, new Long(0));
  }
}
