/*
 * Robolectric tests of PhotoManager, built by manager() with fresh AppContext, NavSettings and
 * UiHelper singletons and a proxy MapCallbacks that only records what is handed to post. Tests
 * therefore count posts rather than run them. One test loads an indexed photo from disk and counts
 * the posts; the other checks that an error code given to a PhotoLoadCallback reaches its client.
 */
package photocache;

import static org.junit.Assert.assertEquals;

import app.core.AppContext;
import app.locationhistory.UnsupportedStringHandler;
import app.model.NavSettings;
import app.res.AndroidContext;
import app.tasks2.TaskRunner;
import app.ui4.UiHelper;
import callbacks.MapCallbacks;
import com.google.googlenav.android.MapsAndroidConfig;
import com.google.googlenav.ui.android.StyledTextBuilder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoManagerTest {

  /** The Runnables that the manager posts to the map. */
  private final Vector posted = new Vector();

  @After
  public void uninstall() {
    // Drops the context that manager() installed, so the next test builds its own.
    AppContext.setInstance(null);
  }

  private PhotoManager manager() {
    AppContext.setInstance(new AndroidContext(RuntimeEnvironment.getApplication()));
    NavSettings.setInstance(new MapsAndroidConfig());
    UiHelper.setInstance(new StyledTextBuilder());
    // Every call on this proxy returns null; only post calls are kept, with their first argument,
    // in posted.
    MapCallbacks poster = (MapCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {MapCallbacks.class}, new InvocationHandler() {
          public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getName().equals("post")) {
              posted.addElement(args[0]);
            }
            return null;
          }
        });
    return new PhotoManager(poster, new TaskRunner(null), false, 4);
  }

  @Test
  public void anIndexedPhotoWithoutItsFileStillNotifies() {
    PhotoManager manager = manager();
    Long id = new Long(7);
    // Only the index entry for id 7 is set up; nothing is stored for the photo itself.
    manager.photos.put(id, new PhotoKey("u", id));
    Vector keys = new Vector();
    keys.addElement(new PhotoKey("u", id));
    Task task = new Task() {
      public void onDone() {
      }
    };
    // runAction runs on this thread, so its posts are recorded before the assertion.
    new LoadFromDiskTask(manager.runner, keys, manager, new ManagerCallback(manager, task))
        .runAction();
    // The requesting task and then the listeners are told.
    assertEquals(2, posted.size());
  }

  @Test
  public void aFailedUploadOfANewPhotoReachesTheClient() {
    PhotoManager manager = manager();
    // A one-element array, since the anonymous client can only capture final locals.
    final int[] code = new int[1];
    UnsupportedStringHandler client = new UnsupportedStringHandler() {
      public void onCode(int error) {
        code[0] = error;
      }

      public void onBytes(byte[] data) {
      }
    };
    new PhotoLoadCallback(client, new Long(7), "u", null, manager).onCode(5);
    assertEquals(5, code[0]);
  }
}
