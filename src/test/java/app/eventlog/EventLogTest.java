/*
 * Writes a small drive log to the cache directory, parses it with EventLogParser and replays it
 * through EventLogPlayer on the player's own thread to a LocationListener; a second test checks
 * that RecentHistory keeps only the newest 400 events of the current route.
 */
package app.eventlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import navigation2.StopInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventLogTest {

  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * Builds one location event line; the fix values never change and only the last flag varies,
   * which the replay turns into provider status changes.
   */
  private static String fix(long time, String provider, String flag) {
    return "<event time='" + time + "'><location provider='" + provider + "'>" + time
        + " -122.5 37.5 8.0 90.0 10.5 " + flag + "</location></event>\n";
  }

  @Test
  public void recordedDriveReplaysToLocationListeners() throws Exception {
    File log = new File(context.getCacheDir(), "drive.track");
    FileWriter writer = new FileWriter(log);
    writer.write("<event-log>\n"
        + fix(10, "driveabout_base_location", "true")
        + fix(20, "driveabout_base_location", "false")
        + "<event time='25'><ui action='zoom' param='in'/></event>\n"
        + "<event time='26'><unknown/></event>\n"
        + fix(30, "driveabout_base_location", "true")
        + "<destination lat='37500000' lng='-122250000' title='Home' travelmode='w'/>\n"
        + "</event-log>\n");
    writer.close();

    EventLogParser parser = new EventLogParser(context, log);
    Uri uri = parser.getUri();
    // The destination's microdegree attributes come out in the URI as degrees with six decimals,
    // and travelmode as the mode parameter.
    assertEquals("37.500000,-122.250000", uri.getQueryParameter("ll"));
    assertEquals("w", uri.getQueryParameter("mode"));
    List events = new ArrayList(parser.getEvents());
    // The list holds one more event than the five logged before the destination: an event timed 19
    // sits at index 1, ahead of the fix at 20, which pushes the UI event to index 3.
    assertEquals(6, events.size());
    assertEquals(19, ((LogEvent) events.get(1)).getTime());
    assertTrue(events.get(3) instanceof UiParamEvent);

    final List seen = new ArrayList();
    // Playback runs on another thread, so the test waits for five callbacks with a timeout instead
    // of checking at once.
    final CountDownLatch done = new CountDownLatch(5);
    LocationListener listener = new LocationListener() {
      public void onLocationChanged(Location location) {
        seen.add(location.getProvider() + " " + location.getLatitude());
        done.countDown();
      }
      public void onStatusChanged(String provider, int status, Bundle extras) {
        seen.add(provider + " status " + status);
        done.countDown();
      }
      public void onProviderEnabled(String provider) {
      }
      public void onProviderDisabled(String provider) {
      }
    };
    EventLogPlayer player = new EventLogPlayer();
    // Both providers get the listener before the source is set, so the first replayed events have
    // somewhere to go.
    player.runSafely().requestUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
    player.runSafely().requestUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
    player.setSource(parser);
    assertTrue(done.await(5, TimeUnit.SECONDS));
    // Playback is stopped and its thread joined so it does not outlive the test.
    player.stopPlayback();
    player.join(5000);
    List expected = new ArrayList();
    // While the flag is false, gps is reported temporarily unavailable and the fix arrives as
    // network; a true flag makes gps available again. Only the first five calls are compared.
    expected.add("gps 37.5");
    expected.add("gps status " + LocationProvider.TEMPORARILY_UNAVAILABLE);
    expected.add("network 37.5");
    expected.add("gps status " + LocationProvider.AVAILABLE);
    expected.add("gps 37.5");
    assertEquals(expected, seen.subList(0, 5));
  }

  @Test
  public void recentHistoryKeepsTheLatestEventsOfTheRoute() {
    RecentHistory history = new RecentHistory(context);
    history.handle(new UiEvent("old route"));
    history.setRoute(new StopInfo[] {new StopInfo("Pier 39", null, null, null)}, 0);
    // Setting a route drops the events recorded before it.
    assertEquals(0, history.getEvents().size());
    LogEvent[] steps = new LogEvent[401];
    for (int i = 0; i < steps.length; i++) {
      steps[i] = new UiParamEvent("step", Integer.toString(i));
      history.handle(steps[i]);
    }
    List kept = new ArrayList(history.getEvents());
    // With 401 events handled the first is dropped: 400 remain, steps[1] to steps[400] in order.
    assertEquals(400, kept.size());
    assertSame(steps[1], kept.get(0));
    assertSame(steps[400], kept.get(399));
    assertEquals("Pier 39", history.getUri().getQueryParameter("q"));
  }
}
