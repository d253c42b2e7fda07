/*
 * Adapts one MessageItem of a FriendsLayer to the AbstractRenderItem getters. Its colors come from
 * the item at the layer's current zoom, its position comes from the item's content, and its width
 * and height are both the base value.
 */
package app.browser2;

import app.geo.GeoPoint;
import app.locationhistory.MessageItem;
import app.ui4.AbstractRenderItem;

final class TileLayerSettings extends AbstractRenderItem {
    final FriendsLayer owner;
    final int colorBase;
    final MessageItem grid;

    TileLayerSettings(FriendsLayer owner_, int base, MessageItem r) {
        this.owner = owner_;
        this.colorBase = base;
        this.grid = r;
    }

    @Override
    public int getPadding() {
        // Puts the layer's selected index in the upper 16 bits and the base in the lower bits:
        // index 2 with base 5 gives 0x20005.
        return (owner.model.getIndex() << 16) | colorBase;
    }

    @Override
    public int getSpacing() {
        return grid.getBorderColor(owner.projection.getZoom());
    }

    @Override
    public int getMinimum() {
        return grid.getFillColor(owner.projection.getZoom());
    }

    @Override
    public int getWidth() {
        return colorBase;
    }

    @Override
    public int getHeight() {
        return colorBase;
    }

    @Override
    public GeoPoint getBounds() {
        return grid.getContent();
    }
}
