package app.ui4;

/**
 * Icon glyphs of the list and layer screens, drawn from UiHelper's icon set, and the scale
 * factors their photo and overlay icons are drawn at.
 */
public final class Glyphs {

  /** Arrow at the end of a row that opens a sub-list. */
  public static final char ARROW = UiHelper.glyphAj;

  /** Folder with an arrow: a bookmark folder that opens. */
  public static final char FOLDER_ARROW = UiHelper.glyphAh;

  public static final char BOOKMARK = UiHelper.glyphAi;

  /** Layer folder and layer item of the layer menu. */
  public static final char FOLDER = UiHelper.glyphAUpperC;

  public static final char ITEM = UiHelper.glyphAUpperD;

  /** Scale of a photo row's picture: the large icon size. */
  public static final int PHOTO = 2;

  /** Scale of map overlay icons: the normal icon size. */
  public static final int OVERLAY_STYLE = 1;

  private Glyphs() {
  }
}
