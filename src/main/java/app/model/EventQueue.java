/*
 * Runs UI work in order on a MapController. Callers post events as Object arrays whose first
 * element is a kind marker and whose later elements are arguments, and run() takes them first-in,
 * first-out and calls the matching controller method. The Vector is guarded by synchronizing on
 * itself. The dispatcher is handed this runnable only when an add finds the queue empty; otherwise
 * the drain loop already handed over reaches the new event. Result codes are also turned into
 * message dialogs, and item changes are filtered before they are queued.
 */
package app.model;

import logging.Logger;
import app.geo.GeoPoint;
import app.input.KeyPress;
import app.ui4.MapController;
import callbacks.MapCallbacks;
import java.util.Vector;
import model.Item;
import model.Listener;

/** Queues UI actions and runs them in order on the frame.
 * The dispatcher is handed this runnable whenever the queue goes from
 * empty to non-empty; it drains the queue until it is empty again.
 */
public class EventQueue implements Runnable, Listener {

  /**
   * Scans under the queue lock for any pending event whose kind is TYPE_ONE and returns early if
   * one is found, so repeated calls collapse into one queued refresh.
   */
  public void refresh() {
    synchronized (queue) {
      // Skip the refresh if one is already queued.
      for (int i = 0; i < queue.size(); ++i) {
        Object[] event = (Object[]) queue.elementAt(i);
        if (event[0] == Kind.TYPE_ONE) {
          return;
        }
      }
    }
    enqueue(sentinel);  // A refresh is guaranteed to happen after this.
  }

  /**
   * Maps a result code to a title, a message and a flag for showMessage. Codes 1 and 2 share one
   * text pair. Code 6 uses the same pair and appends the remote strings path when rerouting is on.
   * Code 4 has an empty message, and unknown codes fall to the default pair. The third element is
   * always true.
   */
  static public Object[] buildDialogArgs(int kind, boolean important) {
    String title;
    String message;

    switch (kind) {
      case 3:
        title = StringTable.getString(559);
        message = StringTable.getString(554);
        break;
      case 1:
      case 2:
        title = StringTable.getString(886);
        message = StringTable.getString(877);
        break;
      case 6:
        title = StringTable.getString(886);
        message = StringTable.getString(877);
        if (NavSettings.getInstance().isRerouting()) {
          message += "\n\nWrong remote strings version.  GMM Server must be hosting: " +  NavSettings.getInstance().getRemoteStringsPath();
        }
        break;
      case 4:
        title = StringTable.getString(69);
        message = "";
        break;
      case 5:
        title = StringTable.getString(869);
        message = StringTable.getString(868);
        break;
      case 0:
        title = StringTable.getString(553);
        message = StringTable.getString(552);
        break;
      default:
        title = StringTable.getString(558);
        message = StringTable.getString(557);
        break;
    }

    return new Object[] {title, message, new Boolean(true) };
  }

  @Override
  public void onCodeResult(int code, boolean value) {
    // Code 3 with a true value shows no dialog; every other combination shows one.
    if (code == 3 && value) {
      return;
    }

    Object[] dialogArgs = buildDialogArgs(code, value);
    frame.showMessage((String) dialogArgs[0], (String) dialogArgs[1], ((Boolean)dialogArgs[2]).booleanValue());
  }

  public void post(Kind type) {
    enqueue(new Object[]{type});
  }

  @Override
  public void onItemChanged(Item item) {
    // Only renderable items are queued; other changes are dropped.
    if (isReady(item)) {
      post(Kind.TYPE_TWO, item);
    }
  }

  private boolean isReady(Item item) {
    return item.isRenderable();
  }

  public void post(Kind type, Object param) {
    enqueue(new Object[]{type, param});
  }

  /**
   * wasEmpty is read and the event added in one locked step, while the dispatcher is called after
   * the lock is released.
   */
  public void enqueue(Object[] event) {
    boolean wasEmpty;

    synchronized (queue) {
      wasEmpty = queue.isEmpty();
      queue.addElement(event);
    }

    if (wasEmpty) {
      dispatcher.post(this);
    }
  }

  @Override
  public void run() {
    while (true) {
      Object[] event;
      // Each event is removed under the lock but handled outside it, so handlers can call enqueue
      // without the queue lock already being held.
      synchronized (queue) {
        if (queue.isEmpty()) {
          return;
        }
        event = (Object[]) queue.elementAt(0);
        queue.removeElementAt(0);
      }
      // A handler that throws is logged, and the loop continues with the next event, so one
      // failure does not strand the rest of the queue.
      try {
        Object any = event[0];

        // Kinds are compared by identity; an event with an unmatched kind is removed and ignored.
        if (any == Kind.TYPE_ONE) {
          frame.refresh();
        } else if (any == Kind.TYPE_TWO) {
          frame.handleItem((Item) event[1]);
        } else if (any == Kind.TYPE_THREE) {
          frame.addGeoPoint((GeoPoint) event[1]);
        } else if (any == Kind.TYPE_FOUR) {
          frame.showHint(((Integer) event[1]).intValue());
        } else if (any == Kind.TYPE_FIVE) {
          frame.finishAction(true);
        } else if (any == Kind.TYPE_SIX) {
          frame.finishAction(false);
        } else if (any == Kind.TYPE_SEVEN) {
          frame.applyLeg((DirectionsRoute) event[1]);
        } else if (any == Kind.TYPE_EIGHT) {
          ((Runnable) event[1]).run();
        } else if (any == Kind.TYPE_NINE) {
          // This kind carries two arguments: an Integer index at position 1 and a KeyPress at
          // position 2.
          int index = ((Integer) event[1]).intValue();
          KeyPress key = (KeyPress) event[2];
          frame.handleKey(index, key);
        } else if (any == Kind.TYPE_TEN) {
          frame.endSession();
        }
      } catch (Throwable x) {
        Logger.log("UI", x);
      }
    }
  }

  public EventQueue(MapController frame, MapCallbacks dispatcher) {
    this.frame = frame;
    this.dispatcher = dispatcher;
  }

  private final Vector queue = new Vector();
  private final MapController frame;
  private final MapCallbacks dispatcher;
  /**
   * Shared refresh event; its first element being TYPE_ONE is what lets refresh() detect an
   * already queued refresh.
   */
  private static final Object[] sentinel =
      new Object[] {Kind.TYPE_ONE};

}

/* vim: set ts=2 et: */
