/*
 * A ComponentSpec built from a vector of items that also keeps an optional single leg in legs,
 * which is empty when leg is null.
 */
package app.ui4;

import java.util.Vector;

public class RouteLegs extends ComponentSpec {

   public final NamedKey[] legs;


   public RouteLegs(Vector items, NamedKey leg, int focus, int colorRole) {
      super(StyledStringUtil.toArray(items), -1, -1, null, null, null, null, 3, null, 1, focus, colorRole, -1,
            -1, 0, true, null, null, null, null, false, false);

      if (leg == null) {
         legs= new NamedKey[0];
      } else {
         NamedKey[] arr= { leg };
         legs= arr;
      }
   }


   public NamedKey getFirstLeg() {
      // Returns null when items holds exactly one entry; an empty items array makes both getters
      // throw.
      return (items.length == 1) ? null : items[0];
   }


   public NamedKey getLastLeg() {
      return items[items.length - 1];
   }
}
