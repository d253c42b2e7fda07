/*
 * Pairs a transport type and an optional direction with an icon id and a mirrored flag.
 * TransitIcons scans these rules to pick a step's icon, and createDrawable wraps the chosen rule
 * in a MirroredDrawable.
 */
package navigation2;

import android.content.Context;
import android.graphics.drawable.Drawable;

class IconRule {
  private final int transportType;
  private final int direction;
  final int iconRes;
  final boolean mirrored;

  public IconRule(final int transportType, final int direction, final int iconRes) {
    this(transportType, direction, iconRes, false);
  }

  public IconRule(final int transportType, final int direction,
      final int iconRes, final boolean mirrored) {
    this.transportType = transportType;
    this.direction = direction;
    this.mirrored = mirrored;
    // A zero icon id falls back to the same default id that TransitIcons loads when no rule
    // matches.
    this.iconRes = iconRes != 0 ? iconRes : 2130837724;
  }

  public Drawable createDrawable(final Context context) {
    return new MirroredDrawable(context, this);
  }

  public boolean matches(final int type, final int direction,
      final int exitNumber) {
    // A stored direction of 0 acts as a wildcard, so IconRule(16, 0, ...) matches type 16 on any
    // side; exitNumber is not consulted here.
    return transportType == type && (this.direction == 0 ||
        this.direction == direction);
  }
}
