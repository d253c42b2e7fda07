/*
 * Records one candidate feature near a tap or cursor: its layer, the feature itself, its index and
 * its squared pixel distance, plus a mutable selected flag. The constructor adds a distance
 * penalty for layers that are not started.
 */
package app.browser2;

import app.model.LocationInfo;

public class FeatureHit {
   private final AbstractItemPanel layer;
   private final LocationInfo feature;
   private final int index;
   private long pixelDistanceSquared;
   private boolean selected;

   public FeatureHit(AbstractItemPanel layer,
         LocationInfo feature, int index,
         long pixelDistanceSquared) {
      this.layer = layer;
      this.feature = feature;
      this.index = index;
      this.pixelDistanceSquared = pixelDistanceSquared;
      // Adding snapRadiusSquared makes a hit on an unstarted layer look farther away than a
      // started-layer hit at the same raw distance. For example, a raw value of 25 becomes 25 plus
      // the squared snap radius.
      if (!layer.isStarted()) {
         this.pixelDistanceSquared += LayerManager.snapRadiusSquared;
      }
      selected = false;
   }

   public AbstractItemPanel getLayer() {
      return layer;
   }

   public void setPixelDistanceSquared(long pixelDistanceSquared) {
      this.pixelDistanceSquared = pixelDistanceSquared;
   }

   public void setSelected(boolean selected) {
      this.selected = selected;
   }

   public LocationInfo getFeature() {
      return feature;
   }

   public int getIndex() {
      return index;
   }

   public long getPixelDistanceSquared() {
      return pixelDistanceSquared;
   }

   public boolean isSelected() {
      return selected;
   }

   @Override
   public String toString() {
      return "layer=" + layer + ", feature=" + feature +
            ", index=" + index +
            ", pixelDistanceSquared=" + pixelDistanceSquared;
   }

}
