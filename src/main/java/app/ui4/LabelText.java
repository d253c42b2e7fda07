package app.ui4;

import app.model.StringTable;
import app.model.Waypoint;
import html.TextUtil;

public class LabelText {

  public static final String MARKER;

  private LabelText() {
  }

  public static String formatLabel(Waypoint waypoint) {
    if (waypoint == null)
      return "";

    switch (waypoint.getType()) {
      case 1:
      case 3:
      case 5:
      case 6:
      case 7:
        if (!TextUtil.isEmpty(waypoint.getName()))
          return waypoint.getName();
        if (!TextUtil.isEmpty(waypoint.getQuery()))
          return waypoint.getQuery();
        return StringTable.getString(601);
      case 2:
        return StringTable.getString(413);
      case 4:
        return waypoint.getName() + " " + MARKER;
      default:
        return waypoint.getQuery();
    }
  }
  static {
    MARKER = "\u0001" + UiHelper.routeIconGlyph;
  }

}
