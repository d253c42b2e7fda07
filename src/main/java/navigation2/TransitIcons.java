/*
 * Chooses a route step's icon by scanning a fixed rule table in order for the first rule that
 * matches the step's type, side and exit number. Order matters because earlier rules shadow later
 * ones: for type 16, the direction-2 and direction-1 rules are tried before the direction-0
 * wildcard. When nothing matches, the default drawable id is loaded directly from the resources.
 */
package navigation2;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class TransitIcons {
  /**
   * The search stops at the first match, so each direction-0 rule must follow the same-type rules
   * that name a specific direction, or it would catch those steps first. BoundedRange entries sit
   * in the same sequence and are tested through the same matches call.
   */
  private static final IconRule[] ICON_RULES = {
      new IconRule(1, 0, 2130837609),
      new IconRule(16, 2, 2130837701),
      new IconRule(16, 1, 2130837701),
      new IconRule(16, 0, 2130837701),
      new IconRule(2, 0, 2130837723),
      new IconRule(3, 1, 2130837716, true),
      new IconRule(3, 2, 2130837716),
      new IconRule(4, 1, 2130837707, true),
      new IconRule(4, 2, 2130837707),
      new IconRule(5, 1, 2130837715, true),
      new IconRule(5, 2, 2130837715),
      new IconRule(6, 2, 2130837725, true),
      new IconRule(6, 0, 2130837725),
      new IconRule(7, 1, 2130837706, true),
      new IconRule(7, 0, 2130837706),
      new IconRule(8, 2, 2130837706),
      new IconRule(8, 1, 2130837706, true),
      new IconRule(8, 0, 2130837706),
      new IconRule(9, 1, 2130837703, true),
      new IconRule(9, 2, 2130837703),
      new IconRule(10, 0, 2130837704),
      new IconRule(11, 1, 2130837705, true),
      new IconRule(11, 0, 2130837705),
      new BoundedRange(1, 67, 2130837708, true),
      new BoundedRange(1, 112, 2130837709, true),
      new BoundedRange(1, 157, 2130837710, true),
      new BoundedRange(1, 202, 2130837711, true),
      new BoundedRange(1, 247, 2130837712, true),
      new BoundedRange(1, 292, 2130837713, true),
      new BoundedRange(1, 360, 2130837714, true),
      new BoundedRange(0, 67, 2130837708),
      new BoundedRange(0, 112, 2130837709),
      new BoundedRange(0, 157, 2130837710),
      new BoundedRange(0, 202, 2130837711),
      new BoundedRange(0, 247, 2130837712),
      new BoundedRange(0, 292, 2130837713),
      new BoundedRange(0, 360, 2130837714),
      new IconRule(12, 1, 2130837705, true),
      new IconRule(12, 0, 2130837705),
      new IconRule(13, 0, 2130837723),
      new IconRule(14, 0, 2130837702) };

  private TransitIcons() {
    // No instances.
  }

  /**
   * Returns a MirroredDrawable built from the matching rule, or otherwise the default resource,
   * which is the same id IconRule substitutes for a zero icon.
   */
  public static Drawable getTransitDrawable(final Context context,
      final RouteStep step) {
    IconRule icon = findIconRule(step);
    return icon != null ? icon.createDrawable(context) :
        context.getResources().getDrawable(2130837724);
  }

  /**
   * Performs a linear scan in table order and returns null rather than a default rule when nothing
   * matches, so any caller must handle null, as getTransitDrawable does.
   */
  static IconRule findIconRule(final RouteStep step) {
    final int type = step.getType();
    final int direction = step.getSide();
    final int exit = step.getExitNumber();
    for (int i = 0; i < ICON_RULES.length; i++)
      if (ICON_RULES[i].matches(type, direction, exit))
        return ICON_RULES[i];

    return null;
  }
}
