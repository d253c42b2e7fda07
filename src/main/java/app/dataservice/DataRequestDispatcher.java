/*
 * Extends the shared EventBus into a single process-wide request dispatcher that registers itself
 * as its own request listener, so every completion and error passes through onComplete and onError
 * here. Each callback first dispatches an event to EventSource, then updates or reports
 * statistics, and then forwards the call to the added listeners in the order they were added.
 * create may succeed only once per process. The suspended flag is shared by setSuspended and post:
 * while it is set, each post first reports error cause 5 and then still hands the request to the
 * superclass.
 */
package app.dataservice;

import android.content.Context;
import android.provider.Settings;

import app.eventlog.EventSource;
import app.eventlog.SourceEvent;
import app.eventlog.StatsEvent;
import app.eventlog.StatusEvent;
import app.maps.util.MapsUtils;
import app.res.AndroidContext;

import java.util.ArrayList;

import app.net.BaseRequest;
import app.net.EventBus;
import app.net.RequestListener;

import app.core.AppContext;

/**
 * A request dispatcher that reports request events and forwards them to
 * registered listeners.
 */
public class DataRequestDispatcher extends EventBus implements RequestListener {
  
  /**
   * The number of requests completed by this dispatcher.
   */
  private volatile int requestCount = 0;
  
  /**
   * List of listeners of this event bus.
   */
  private final ArrayList listeners = new ArrayList(4);

  protected DataRequestDispatcher(Context context) {
    // Address, language, client id and version go to the superclass constructor, so they are
    // gathered before the bus exists; every other setting is applied afterwards through setters.
    this(MapsUtils.getMobileMapsUrl(), AppContext.getLanguage(),
        MapsUtils.getClientId(), AppContext.getInstance().getVersion());
    // Settings.Secure.getString returns null when the "logging_id2" key is absent, so the logging
    // id can be null.
    setLoggingId(Settings.Secure.getString(context.getContentResolver(),
        "logging_id2"));
    setSecure(true);
    setSource("SYSTEM");
    setApplicationName("DriveAbout");
    setRetryEnabled(true);
    setProtocolVersion(1);
    setScreenDensity(context.getResources().getDisplayMetrics().densityDpi);
  }

  private DataRequestDispatcher(String address, String language,
      String client, String buildInfo) {
    super(address, language, client, buildInfo);
    // Because this object is its own listener, superclass callbacks reach onComplete and onError
    // here, which then fan out to listeners added through addListener.
    setRequestListener(this);
  }

  public static DataRequestDispatcher create(Context context) {
    // A second call throws RuntimeException while a dispatcher is already published through
    // setInstance.
    if (getInstance() != null) {
      throw new RuntimeException(
          "Attempting to create a second DataRequestDispatcher");
    }
    DataRequestDispatcher dispatcher = new DataRequestDispatcher(context);
    // The timeout is set before setInstance publishes the dispatcher, so other code never sees it
    // with the default timeout.
    dispatcher.setTimeout(30000L);
    setInstance(dispatcher);
    return dispatcher;
  }

  /**
   * Stats are reported every time this many requests have completed.
   */
  private static final int STATS_INTERVAL = 10;

  private void reportStats() {
    // The event holds this class's completion count plus the superclass's byte, latency and error
    // counters at the moment of the call.
    EventSource.dispatch(new StatsEvent(requestCount, getBytesRead(), getBytesWritten(),
        getLatency(), getErrorCount()));
  }

  @Override
  public void onError(int cause, boolean wasRepeated) {
    // Errors report statistics on every call, while completions report them only on every tenth
    // count.
    EventSource.dispatch(new StatusEvent(cause, wasRepeated));
    reportStats();
    for (int i = 0; i < listeners.size(); i++) {
      RequestListener listener = (RequestListener) listeners.get(i);
      listener.onError(cause, wasRepeated);
    }
  }

  public void addListener(RequestListener listener) {
    // contains uses equals, so adding a listener that is already present does nothing and it never
    // receives the same callback twice.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  @Override
  public void onComplete(BaseRequest request) {
    EventSource.dispatch(new SourceEvent("onComplete", request));
    requestCount++;
    // With STATS_INTERVAL 10, stats go out after completions 10, 20, 30 and so on; the check runs
    // after the increment, so the first report comes at the tenth completion.
    if (requestCount % STATS_INTERVAL == 0) {
      reportStats();
    }
    for (int i = 0; i < listeners.size(); i++) {
      RequestListener listener = (RequestListener) listeners.get(i);
      listener.onComplete(request);
    }
  }
  
  /**
   * Whether requests are suspended.
   */
  private volatile boolean suspended = false;
  
  /**
   * Set whether requests are suspended.
   */
  public void setSuspended(boolean suspend) {
    // The flag is set before suspending or resuming, so post sees the new state.
    suspended = suspend;
    if (suspend) {
      super.suspendRequests();
    } else {
      super.resumeRequests();
    }
  }

  public void removeListener(RequestListener listener) {
    // Removes the first equal listener; does nothing when the listener was never added.
    listeners.remove(listener);
  }

  @Override
  public void post(BaseRequest request) {
    EventSource.dispatch(new SourceEvent("addRequest", request));
    // While suspended, listeners get onError(5, true) for this request, but the request is still
    // passed on to super.post below.
    if (suspended) {
      onError(5, true);
    }
    super.post(request);
  }

}
