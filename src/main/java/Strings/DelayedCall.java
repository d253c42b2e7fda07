package Strings;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A one-shot delayed call-back to its owner. schedule starts the delay on a timer thread of its
 * own; finish releases that thread. Scheduling again replaces a pending call.
 */
public class DelayedCall {
  private final DelayedCallOwner owner;
  private Timer timer;

  public DelayedCall(DelayedCallOwner owner) {
    this.owner = owner;
  }

  /** Calls the owner back after the given number of milliseconds. */
  public synchronized void schedule(int delayMillis) {
    finish();
    timer = new Timer("DelayedCall", true);
    timer.schedule(new TimerTask() {
      public void run() {
        if (owner.isEnabled()) {
          owner.handleAction(DelayedCall.this);
        } else {
          finish();
        }
      }
    }, Math.max(0, delayMillis));
  }

  /** Cancels a pending call and ends the timer thread. */
  public synchronized void finish() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }
}
