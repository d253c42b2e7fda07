/*
 * Collects route items as children of one group, pointing each child's handle at the group and
 * adding its owner's priority and mode to running sums.
 */
package app.model;

import app.geo.GeoPoint;
import java.util.Vector;

/*
 * A group of route items that keeps the summed priority and mode values
 * of its children.
 */
public class ItemGroup extends RouteItem {

  private Vector children;
  private int    totalSize;
  private int    totalCount;

  public ItemGroup(ProtoWrapper anchor, int offset, int timestamp, GeoPoint geoPoint, String label) {
    super(anchor, offset, 4, timestamp, geoPoint, label);
    children   = new Vector();
    totalSize  = 0;
    totalCount = 0;
  }

  public void addChild(RouteItem item) {
    children.addElement(item);
    // Numbering starts with the second child: it gets flags 2 and the first child gets 1, later
    // children get their position, and a lone child keeps its flags.
    if (children.size() > 1) item.setFlags(children.size());
    if (children.size() == 2) getChild(0).setFlags(1);
    item.handle = this;
    totalSize += item.getOwner().getPriority();
    totalCount += item.getOwner().getMode();
  }

  public RouteItem getChild(int index) {
    return (RouteItem) children.elementAt(index);
  }

  public int childCount() {
    return children.size();
  }

  public int getTotalSize() {
    return totalSize;
  }

  public int getTotalCount() {
    return totalCount;
  }
}
