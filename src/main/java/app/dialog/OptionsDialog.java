package app.dialog;

import app.input.MenuItem2;
import app.model.EndpointPair;
import app.model.Waypoint;
import app.panel.PanelModel;
import app.ui4.ComponentSpec;

/**
 * The directions form: the start and end of the route being asked for, the travel mode, and the
 * cancel, reverse and ok actions; the ok action (the wizard's route action) is the last and bears
 * the Go button's label. The dialog edits request and travelMode in place, and the screen that
 * built the form reads them back.
 */
public class OptionsDialog extends PanelModel {
  /** Dialog kind of the directions form. */
  public static final int TYPE = 7;

  public final EndpointPair request;
  public int travelMode;
  public final ComponentSpec okAction;
  public final ComponentSpec cancelAction;
  public final ComponentSpec reverseAction;

  public OptionsDialog(int subtype, String title, MenuItem2[] menuItems, EndpointPair request,
      int travelMode, ComponentSpec cancelAction, ComponentSpec reverseAction,
      ComponentSpec okAction) {
    super(TYPE, subtype, title, menuItems);
    this.request = request;
    this.travelMode = travelMode;
    this.okAction = okAction;
    this.cancelAction = cancelAction;
    this.reverseAction = reverseAction;
  }

  public Waypoint getStart() {
    return request.getHead();
  }

  public Waypoint getEnd() {
    return request.getTail();
  }

  /** The empty start that the wizard sets while the device has no fix is no start. */
  public boolean hasStart() {
    return request.getHead() != null && request.getHead() != Waypoint.getEmpty();
  }

  public boolean hasEnd() {
    return request.getTail() != null;
  }
}
