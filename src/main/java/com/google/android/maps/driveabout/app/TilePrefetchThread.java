/*
 * Background thread that feeds tiles from a TileQueue into a TileStore in small batches. The
 * constructor starts the thread and blocks until execute has created the handler, so messages can
 * be posted right away. Flags gate every fetch: running, queueEmpty, delayPending and
 * pendingRequests. As a result at most one delayed wake-up is pending and no new batch starts
 * while requests are out. Finished requests arrive through onRequestDone, which schedules the next
 * batch after an idle or route delay.
 */
package com.google.android.maps.driveabout.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import app.dataservice.LoggingThread;
import app.dataservice.ParameterManager;
import app.dataservice.TimingConfig;
import app.geo.proj.TileKey;
import navigation2.DirectionsListener;
import navigation2.DirectionsRequest;
import navigation2.GuidanceStep;
import navigation2.RouteProgress;
import navigation2.RouteStep;
import navigation2.Trip;
import tilecache.TileQueue;
import tilecache.TileStore;
import app.maps.util.MapsUtils;

public class TilePrefetchThread extends LoggingThread 
    implements DirectionsListener {
  private final TileQueue tileQueue;
  private final TileStore tileSource;
  private int pendingRequests;
  private int emptyCount;
  private Handler handler;
  private Looper looper;
  private int lastTimestamp;
  private boolean queueEmpty = true;
  private boolean delayPending;
  private boolean running;
  private final StatusForwarder messageCallback = new StatusForwarder(this);

  public TilePrefetchThread(TileStore tileSource) {
    super("TilePrefetcher");
    this.tileQueue = new TileQueue();
    this.tileSource = tileSource;
    start();
    // Wait until the looper is ready to accept messages. 
    try {
      // Waiting in a loop guards against spurious wake-ups. The loop ends once execute has
      // assigned the handler and called notifyAll.
      synchronized (this) {
        while (handler == null) wait();
      }
    } catch (InterruptedException e) { }
  }
  
  private void sendMessage(int what) {
    postMessage(what, 0, null);
  }
 
  final void postMessage(int what, int num, Object param) {
    Message msg = handler.obtainMessage(what, num, 0, param);
    handler.sendMessage(msg);
  }
  
  private void postMessageWithData(int what, Object param) {
    postMessage(what, 0, param);
  }
   
  private void scheduleFetch(long delay) {
    // Any one of these conditions cancels scheduling. For example, while pendingRequests is above
    // zero, nothing is scheduled until onRequestDone brings it back to zero.
    if (!running || queueEmpty || delayPending || pendingRequests > 0) 
      return; 

    // Delays of 4 ms or less fetch right away. Longer ones post message 5 and set delayPending, so
    // only one delayed message is ever outstanding.
    if (delay <= 4) maybeFetch();
    else {
      Message m = handler.obtainMessage(5);
      handler.sendMessageDelayed(m, delay);
      delayPending = true;
    }
  }

  void enqueueRoute(RouteStep route, int position) {
    // A null route or negative position is ignored and does not mark the queue non-empty.
    if (route == null || position < 0) return;
    queueEmpty = false;
    tileQueue.addStep(route, position);
    scheduleFetch((long)ParameterManager.getInstance().getRouteDelay());
  }

  void enqueueLocation(Trip route) {
    queueEmpty = false;
    tileQueue.addTrip(route);
    
    // Request one tile right away.
    TileKey sample = tileQueue.next();
    // This one request raises pendingRequests, so the scheduleFetch(20000) below returns early.
    // Normal batching resumes only from onRequestDone.
    if (sample != null) {
      tileSource.requestTile(sample, messageCallback, true);    
      pendingRequests++;
    }
    scheduleFetch(20000L);
  }

  void onRequestDone(int numCopied) {
    pendingRequests--;
    if (numCopied == 0) emptyCount++; 
    TimingConfig params = ParameterManager.getInstance();
    // A batch in which every request copied something keeps emptyCount at 0 and waits the idle
    // delay. One empty result since the last batch switches to the route delay.
    long delay = emptyCount == 0 ? (long)params.getIdleDelay() : 
                                   params.getRouteDelay();
    scheduleFetch(delay);
  }

  final void resumePrefetching() {
    running = true;
    scheduleFetch(20000L); 
  }

  final void pause() {
    running = false;
  }

  final void onDelayFired() {
    delayPending = false;
    maybeFetch(); 
  }

  final void markQueueEmpty() {
    queueEmpty = true;
  }

  private void maybeFetch() {
    if (!running || queueEmpty || pendingRequests != 0) return;

    long age = tileSource.getQueueAge();
    // Fetches only once the store's queue is at least 400 ms old. Otherwise it reschedules 400 ms
    // later, which goes through the delayed-message path because 400 is above 4.
    if (age >= 400L) 
      fetchBatch();
    else
      scheduleFetch(400L);
  }

  private void fetchBatch() {
    emptyCount = 0;
    int batchSize = ParameterManager.getInstance().getBatchSize();
    for (int i = 0; i < batchSize; ++i) {
      TileKey request = tileQueue.next();
      // Running out of keys partway through ends the batch early and sets queueEmpty, which stops
      // further scheduling until something is enqueued again.
      if (request == null) {
        queueEmpty = true;
        break;
      }
      tileSource.requestTile(request, messageCallback, false); 
      pendingRequests++;
    }
  }

  public void runSafely() { sendMessage(1); }
  @Override public void onDirectionsResponse(DirectionsRequest req, RouteProgress event) { 
    sendMessage(7);
  }
  @Override public void onPointReached(GuidanceStep point, int index) { }
  @Override public void onRouteReady(RouteProgress event) {
    sendMessage(7);
  }

  public void quit() {
    // The looper is null until execute runs, so quitting before then does nothing.
    if (looper != null) looper.quit();
  }

  @Override public void onPointChanged(GuidanceStep point, int index) { }
  @Override public void onRouteChanged(RouteProgress event) {
    postMessageWithData(3, event.getCurrentRoute());
    onRouteSelected(event);
  }
  @Override public void execute() {
    // Prefetch at background priority.
    try {
      Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    } catch (SecurityException e) {
      MapsUtils.logError("Could not set thread priority", e);
    }

    // Bind a looper and handler to this thread and start the loop.
    Looper.prepare();
    looper = Looper.myLooper();
    handler = new ActivityMessageHandler(this);
    
    // Wake the constructor, which waits for the handler.
    synchronized (this) {
      // Wakes the constructor, which is blocked until the handler exists.
      this.notifyAll();
    }

    Looper.loop();
  }

  @Override public void onRouteSelected(RouteProgress event) {
    // Records metersToNextStep as the baseline that onRouteRemoved compares against.
    lastTimestamp = event.getMetersToNextStep();
    postMessage(4, event.getSegmentIndex(), event.getCurrentStep());
  }
  // Only forwards the step again once the value has dropped by at least
  // 30000 since the last forwarded one.
  @Override public void onRouteRemoved(RouteProgress event) {
    if (event.getCurrentStep() != null && 
        lastTimestamp - event.getMetersToNextStep() >= 30000) {
      lastTimestamp = event.getMetersToNextStep();
      postMessage(4,
                  event.getSegmentIndex(), event.getCurrentStep());
    }
  }
  @Override public void onRouteShown(RouteProgress event) {
    sendMessage(7);
  } 
  @Override public void onRouteHidden(RouteProgress event) { } 
}
