/*
 * Checks how RouteListRequest reads paged search replies that contain no places. readPage builds a
 * result message with a query, a located centre and a paging offset and limit, then feeds it
 * through applyMessage. An empty first page counts as a failure, while an empty later page still
 * reports its page index.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.AppContext;
import app.descriptors.DescriptorRegistry;
import app.geo.GeoPoint;
import app.map.LocationCodec;
import app.res.AndroidContext;
import app.tags.ProtoMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouteListRequestTest {

  @After
  public void uninstall() {
    AppContext.setInstance(null);
  }

  /** Reads a paged search reply for "cafe" at the given offset and limit, with no places. */
  private static RouteListRequest readPage(int offset, int limit) {
    ProtoMessage result = new ProtoMessage(DescriptorRegistry.resultDescriptor);
    result.setInt(1, 0);
    result.setString(2, "");
    result.setString(3, "cafe");
    result.setMessage(7, LocationCodec.encodeLocated(new GeoPoint(48856600, 2352200), 10000,
        10000, -1));
    // Adds one empty field-9 entry, so the reply has that field present but no places.
    result.addMessage(9);
    result.setInt(11, offset);
    result.setInt(13, limit);
    ProtoMessage reply = new ProtoMessage(DescriptorRegistry.requestDescriptor);
    reply.setMessage(1, result);
    RouteListRequest request = new RouteListRequest();
    request.applyMessage(reply);
    return request;
  }

  @Test
  public void aFirstPageWithoutPlacesLeavesLaterPagesTheirIndex() {
    AppContext.setInstance(new AndroidContext(RuntimeEnvironment.getApplication()));
    // Offset 0 marks the first page, and a first page with nothing in it is treated as failed.
    assertTrue(readPage(0, 30).hasFailed());
    // The same empty reply at offset 20 with limit 45 is not failed and reports page index 2.
    assertEquals(2, readPage(20, 45).getPageIndex());
  }
}
