/*
 * Callback receiving a changed waypoint with a time and a proto message, plus an editability
 * query.
 */
package app.ui3;

import app.model.Waypoint;
import app.tags.ProtoMessage;

public interface ValueListener {
  public void onValueChanged(Waypoint point, Long time, ProtoMessage message);

  public boolean isEditable();
}
