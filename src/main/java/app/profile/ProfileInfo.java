package app.profile;

import app.model.Route;
import app.model.RouteRequest;
import app.tags.ProtoMessage;
import html.TextUtil;

/**
 * The place a message is written about and the state of its editor: the place proto that a
 * request sends (position in field 1, label in field 3), the name typed for it, and whether the
 * editor is open.
 */
public class ProfileInfo {
  private Route route;
  private ProtoMessage proto;
  private String key;
  private boolean active;

  /**
   * Takes the place; a route without a location gives no proto.
   */
  public void setRoute(Route route) {
    this.route = route;
    proto = null;
    if (route != null && route.getLocation() != null) {
      proto = RouteRequest.encodeLatLon(route.getLocation());
      String label = route.getLabel();
      if (!TextUtil.isEmpty(label)) {
        proto.setString(3, label);
      }
    }
  }

  /**
   * @return the place proto, or null before a located place is set
   */
  public ProtoMessage getProto() {
    return proto;
  }

  public void setKey(String key) {
    this.key = key;
  }

  /**
   * @return the typed name, else the place's label, else ""
   */
  public String getName() {
    if (!TextUtil.isEmpty(key)) {
      return key;
    }
    String label = route != null ? route.getLabel() : null;
    return label != null ? label : "";
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  /**
   * @return true while the editor is open
   */
  public boolean isEditable() {
    return active;
  }
}
