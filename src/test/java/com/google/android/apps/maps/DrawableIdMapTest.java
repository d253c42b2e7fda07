/*
 * Checks that every name-to-id entry in DrawableIdMap names the drawable with that id in the app's
 * resources and that the drawable loads.
 */
package com.google.android.apps.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;

import java.util.Iterator;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawableIdMapTest {

  @Test
  public void everyMappedIdIsThatDrawableInTheResourceTable() {
    Resources res = RuntimeEnvironment.getApplication().getResources();
    DrawableIdMap map = new DrawableIdMap();
    // The map is expected to hold exactly 428 entries.
    assertEquals(428, map.size());
    for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry) it.next();
      int id = ((Integer) e.getValue()).intValue();
      // The key must equal the resource entry name of the id it maps to.
      assertEquals(e.getKey(), res.getResourceEntryName(id));
      assertNotNull(e.getKey().toString(), res.getDrawable(id, null));
    }
  }
}
