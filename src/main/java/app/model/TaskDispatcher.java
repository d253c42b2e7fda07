/*
 * Static task queues. Tasks are held in a startup list and a background list until startTaskThread
 * runs. That call runs the startup tasks on the calling thread, then hands the background list to
 * a minimum-priority TaskRunner thread and nulls both lists. After that, enqueue runs each task at
 * once on the caller's thread. post adds to the background list, and postBackground adds to the
 * startup list.
 */
package app.model;

import app.core.AppContext;
import app.voicesearch.ServerControlledParameters;
import java.util.Vector;
import app.net.EventBus;

/**
 * Queues tasks to run at startup or on a background thread.
 */
public class TaskDispatcher {

  private AppContext context;
  private static Vector startupTasks = new Vector();
  private static Vector backgroundTasks = new Vector();

  public TaskDispatcher(AppContext context) {
    this.context = context;
  }

  public static void startTaskThread() {
    synchronized (TaskDispatcher.class) {
      // A null background list means the thread has already started, so later calls do nothing.
      if (backgroundTasks != null) {
        // The size is checked on each pass, so a task that enqueues more work on this thread
        // during the loop has it run here too.
        for (int i = 0; i < startupTasks.size(); i++) {
          ((Runnable) startupTasks.elementAt(i)).run();
        }
        startupTasks = null;
        Vector tasks = backgroundTasks;
        backgroundTasks = null;
        // The runner receives the list, and the static reference is cleared so enqueue can no
        // longer add to it.
        Thread bg = new TaskRunner(tasks);
        bg.setPriority(Thread.MIN_PRIORITY);
        bg.start();
      }
    }
  }

  public static void post(Runnable task) {
    enqueue(task, false);
  }

  private static void enqueue(Runnable task, boolean atStartup) {
    synchronized (TaskDispatcher.class) {
      // A null startup list means startup is over, so the task runs at once while holding the
      // class lock.
      if (startupTasks == null) {
        task.run();
      } else if (atStartup) {
        startupTasks.addElement(task);
      } else {
        backgroundTasks.addElement(task);
      }
    }
  }

  public static void postBackground(Runnable task) {
    enqueue(task, true);
  }

  /**
   * The client string is the app version followed by "." and "13", the last two characters of
   * "3413".
   */
  public EventBus getRequest(String cookie) {
    // Construct the client parameter string.
    String clientParam = context.getVersion() + "."
        + "3413".substring(2, 4);
    EventBus instance = EventBus.getInstance();
    // The bus is created once, and server parameters are initialized only when it is created.
    if (instance == null) {
      instance = EventBus.create(NavSettings.getInstance().getMapUrl(), 
          cookie, clientParam, AppContext.getLanguage());
      ServerControlledParameters.initialize(instance);
    }
    // Enabling and the client name are applied on every call, including when the bus already
    // existed.
    instance.setEnabled(true);
    instance.setClient("GMM");
    return instance;
  }

}
