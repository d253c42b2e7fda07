/*
 * Collects suggestions for one query from every registered provider. query fans the text out to
 * each provider; providers call publish, and their results are merged into one shared list guarded
 * by lock. The listener then gets a copy of the list and whether all providers are complete.
 * initialize must run before getInstance returns non-null; calling it again keeps the instance but
 * replaces the map, location, data and executor references.
 */
package app.suggest;

import logging.Logger;
import app.geo.GeoPoint;
import app.map.LocationCodec;
import app.map.MapView;
import app.settings.LocationManager2;
import app.tags.ProtoMessage;
import app.tasks2.TaskRunner;
import html.TextUtil;
import store.StarringService;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Global singleton. Helps to deliver requests to suggest providers and collect results.
 */
public class SuggestManager {
  private SuggestManager() {
  }

  public static SuggestManager getInstance() {
    return instance;
  }

  private void addProvider(BaseSuggestProvider provider, int priority) {
    provider.setPriority(priority);
    providers.addElement(provider);
  }

  public static void initialize(MapView context, LocationManager2 database, StarringService dataSource, TaskRunner executor) {
    // Repeat calls reuse the existing instance, so registered providers and results survive.
    if (instance == null) {
      instance = new SuggestManager();
    }
    instance.context = context;
    instance.database = database;
    instance.dataSource = dataSource;
    instance.executor = executor;
  }

  private String providerNameById(int id) {
    for (int i = 0; i < providers.size(); i++) {
      BaseSuggestProvider top = (BaseSuggestProvider)providers.elementAt(i);
      if (top.getProviderId() == id) {
        return top.getProviderName();
      }
    }
    return "o";
  }

  private void publishResults(SuggestionList results) {
    synchronized (lock) {
      String query = results.getName();
      // A list for a different query replaces the shared results; one for the same query is merged
      // by sorted, de-duplicated insertion.
      if (!TextUtil.sameText(query, this.results.getName())) {
        this.results.clear();
        this.results.setName(query);
      }
      this.results.addAll(results.getItems());
    }
  }

  private void notifyProviders(String query) {
    for (Enumeration e = providers.elements(); e.hasMoreElements();) {
      SuggestSource top = (SuggestSource)e.nextElement();
      // A failing provider is logged and skipped, so the rest still receive the query.
      try {
        top.query(query);
      } catch (Exception e1) {
        Logger.log("SuggestManager, Provider:" + top, e1);
      }
    }
  }


  private void notifyListener() {
    synchronized (lock) {
      if (listener != null) {
        // A copy is passed, so later merges do not change what the listener holds.
        listener.onSuggestionsReady(results.clone(), isAllDone());
      }
    }
  }

  public int indexOfQuery(String query, boolean byProvider) {
    if (!TextUtil.isEmpty(query)) {
      Vector items;
      synchronized (lock) {
        // The item vector is copied under the lock and searched outside it.
        items = (Vector)results.getItems().clone();
      }
      for (int i = 0; i < items.size(); i++) {
        Suggestion top = (Suggestion)items.elementAt(i);
        if (query.equals(top.getQuery())) {
          // byProvider counts earlier entries from the same provider; e.g. for providers [1, 3,
          // 1], a match at index 2 gives 1 instead of 2.
          if (byProvider) {
            int id = top.getProviderId();
            int count = 0;
            for (int j = 0; j < i; j++) {
              if (((Suggestion)items.elementAt(j)).getProviderId() == id) {
                count++;
              }
            }
            return count;
          }
          else {
            return i;
          }
        }
      }
    }
    return -1;
  }

  public void removeResultsByProvider(int providerId) {
    synchronized (lock) {
      results.removeByProvider(providerId);
    }
  }

  public void publish(SuggestionList results) {
    publishResults(results);
    notifyListener();
  }

  public void registerProvider(BaseSuggestProvider provider) {
    addProvider(provider, getNextPriority());
  }

  public void setListener(SuggestionListener listener) {
    this.listener = listener;
  }

  public void query(String query) {
    notifyProviders(query);
  }

  public void logQuery(String query, String providerName) {
    synchronized (lock) {
      // Does nothing when the query is not among the current results.
      int pos = indexOfQuery(query, false);
      if (pos != -1) {
        Suggestion suggestion = (Suggestion)getResults().getItem(pos);
        // Logs the result and query lengths, the suggestion's provider and type names, its overall
        // and per-provider positions, and the caller-supplied provider name.
        Logger.log((short) 73, "s", "i=" + getResults().getName().length() +
                      ",s=" + query.length() +
                      ",o=" + providerNameById(suggestion.getProviderId()) +
                      ",y=" + suggestion.getTypeName() +
                      ",p=" + pos +
                      ",t=" + indexOfQuery(query, true) +
                      ",u=" + providerName);
      }
    }
  }

  public int getNextPriority() {
    // Starting at -100 gives the first provider 0, and each later one the current maximum plus
    // 100, e.g. 0, 100, 200. Earlier-registered providers therefore rank first, with room left for
    // the +50 offsets.
    int res = -100;
    for (int i = 0; i < providers.size(); i++) {
      BaseSuggestProvider top = (BaseSuggestProvider)providers.elementAt(i);
      res = top.getPriority() > res ? top.getPriority() : res;
    }
    res = res + 100;
    return res;
  }

  public boolean hasHistoryProvider() {
    for (int i = 0; i < providers.size(); i++) {
      BaseSuggestProvider next = (BaseSuggestProvider)providers.elementAt(i);
      if (next.getProviderId() == BaseSuggestProvider.SUGGEST_HISTORY_PROVIDER) {
        return true;
      }
    }
    return false;
  }

  public StarringService getDataSource() {
    return dataSource;
  }

  public ProtoMessage getSettings() {
    // Null until a map view is supplied; otherwise encodes center, span, rotation and zoom level.
    return (context == null) ? null : LocationCodec.encodeLocated(context.getCenter(),
                                                                  context.getTileSpan(),
                                                                  context.getRotationAngle(),
                                                                  context.getZoom().getLevel());
  }

  public GeoPoint getPreferences() {
    return (database == null) ? null : database.getBestProviderLocation();
  }

  public TaskRunner getExecutor() {
    return executor;
  }

  public boolean isAllDone() {
    for (int i = 0; i < providers.size(); i++) {
      if (!((SuggestSource)providers.elementAt(i)).isComplete()) {
        return false;
      }
    }
    return true;
  }

  public SuggestionList getResults() {
    // Returns the shared list itself rather than a copy.
    return results;
  }

  private MapView context;
  private LocationManager2 database;
  private StarringService dataSource;
  private TaskRunner executor;
  private SuggestionListener listener;
  /**
   * Guards results; Java monitors are reentrant, so logQuery can call indexOfQuery while holding
   * it.
   */
  private Object lock = new Object();
  private Vector providers = new Vector();
  private volatile SuggestionList results = new SuggestionList("");
  private static SuggestManager instance;
}
