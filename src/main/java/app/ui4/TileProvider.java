/*
 * Supplies one file entry's points between tileX and tileY as a polyline. getPoints asks the entry
 * for that range, getSpacing returns width, getStyle returns the pattern stored by setPattern, and
 * getPadding returns the entry's base id. isFixed follows isReady, which is true only when an
 * entry exists and reports an update. isVisible is always false, getMinimum is always -1, and no
 * extra parts are offered. Sizes per zoom level come from TileSizeProvider.
 */
package app.ui4;

import app.geo.GeoPoint;
import app.geo.ZoomLevel;
import app.model.FileEntry;

/**
 * Polyline source for the legs tileX to tileY of one file entry, drawn in the given color.
 */
public class TileProvider implements PolylineSource {
   private final FileEntry source;
   private final int width;
   private final int tileX;
   private final int tileY;
   private int level;


   /**
    * The style (line pattern) starts at 0 until setPattern is called.
    */
   public TileProvider(FileEntry source, int width, int tileX, int tileY) {
      // level holds the pattern that getStyle returns until setPattern replaces it.
      level= 0;
      this.source= source;
      this.width= width;
      this.tileX= tileX;
      this.tileY= tileY;
   }


   /**
    * Maps true to 1 and false to 0.
    */
   public static int toInt(boolean flag) {
      return flag ? 1 : 0;
   }


   /**
    * Returns one of two fixed values, chosen by flag.
    */
   public static int hashFor(boolean flag) {
      return flag ? -1475408113 : -1476374273;
   }


   @Override
   public boolean isVisible() {
      return false;
   }


   @Override
   public int getStyle() {
      return level;
   }


   @Override
   public int measure(ZoomLevel steps) {
      return TileSizeProvider.sizeFor(steps);
   }


   @Override
   public boolean isFixed() {
      return isReady();
   }


   @Override
   public int getPadding() {
      return source.getBaseId();
   }


   @Override
   public GeoPoint[][] getExtraParts() {
      return (GeoPoint[][]) null;
   }


   public void setPattern(int level) {
      this.level= level;
   }


   @Override
   public GeoPoint[] getPoints() {
      // The range is passed to the entry unchanged; source must not be null here.
      return source.getPoints(tileX, tileY);
   }


   @Override
   public int getMinimum() {
      return -1;
   }


   @Override
   public int getSpacing() {
      return width;
   }


   public boolean isReady() {
      // Checks for null before calling isUpdated, so an absent entry simply reads as not ready.
      return source != null && source.isUpdated();
   }
}
