package app.panel;

import java.util.Vector;

/**
 * Panels shown together, one tab each.
 */
public class MenuGroup extends PanelModel {
  public final PanelModel[] panels;

  private MenuGroup(String title, int subtype, PanelModel[] panels) {
    super(2, subtype, title, null);
    this.panels = panels;
  }

  /**
   * @param panels the PanelModels, in tab order
   */
  public static MenuGroup create(Vector panels, String title, int subtype) {
    PanelModel[] tabs = new PanelModel[panels.size()];
    panels.copyInto(tabs);
    return new MenuGroup(title, subtype, tabs);
  }
}
