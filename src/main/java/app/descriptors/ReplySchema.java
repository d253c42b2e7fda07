/*
 * Fills two shared field specs once at class load; each has field 1 defaulting to Long 0 and field
 * 2 nesting a RequestSchema spec.
 */
package app.descriptors;

import app.tags.FieldSpec;
import protocol.RequestSchema;

public class ReplySchema {

  public static final FieldSpec stopReply = new FieldSpec();
  public static final FieldSpec routeReply = new FieldSpec();

  static {
    stopReply.
      add(277,1,new Long(0)).
      add(283,2, RequestSchema.stopSchema);
    routeReply.
      add(277,1,new Long(0)).
      add(539,2, RequestSchema.routeSchema);
  }
}
