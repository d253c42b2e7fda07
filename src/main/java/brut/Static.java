/*
 * Two helpers: one builds a one-entry list holding a default GuidanceStep, and the other writes an
 * object's toString to the debug log under the BRUT tag.
 */
package brut;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import navigation2.GuidanceStep;

public class Static {
    public static List createDefaultGuidanceSteps() {
        List list = new ArrayList();
        list.add(new GuidanceStep(1, 0, 0, 0, false, null, 0));
        return list;
    }

    public static void log(Object object) {
        // A null argument throws NullPointerException, since toString is called directly.
        Log.d("BRUT", object.toString());
    }
}
