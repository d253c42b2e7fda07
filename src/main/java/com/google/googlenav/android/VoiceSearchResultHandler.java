/*
 * Receives speech-recognition results for request code 3 and turns the top match into a search.
 * The constructor first collects any result the dispatcher parked before this object existed, then
 * registers itself. onResult registers again each time, because the dispatcher drops a listener
 * after calling it. Each query goes to the first handler, in list order, that accepts it.
 */
package com.google.googlenav.android;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VoiceSearchResultHandler
implements ActivityResultListener {
    private final SearchActions host;
    private final List handlers;
    private final ActivityResultDispatcher dispatcher;

    public VoiceSearchResultHandler(SearchActions activityHost) {
        this.host = activityHost;
        this.handlers = new ArrayList();
        // Order matters: the prefix handler has to come first, because the default handler accepts
        // every query.
        this.handlers.add(new WhereIsQueryHandler(activityHost));
        this.handlers.add(new DefaultQueryHandler(activityHost));
        this.dispatcher = ActivityResultDispatcher.getInstance();
        if (this.dispatcher.getPendingRequestCode() == this.getRequestCode()) {
            this.dispatcher.deliverPending(this);
        }
        this.dispatcher.addCallback(this.getRequestCode(), this);
    }

    private boolean dispatchQuery(String query) {
        boolean dispatched = false;
        Iterator i = this.handlers.iterator();
        while (i.hasNext() && !dispatched) {
            QueryHandler handler = (QueryHandler)i.next();
            if (!handler.canHandle(query)) continue;
            dispatched = true;
            handler.handle(query);
        }
        return dispatched;
    }

    @Override
    public int getRequestCode() {
        return 3;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // The dispatcher drops a listener once it has its result, so it registers for the next.
        this.dispatcher.addCallback(this.getRequestCode(), this);
        // resultCode is not checked. A missing intent, a missing extra or an empty list does
        // nothing; otherwise match 0 is used.
        ArrayList matches = data == null ? null : data.getStringArrayListExtra("android.speech.extra.RESULTS");
        if (matches != null && !matches.isEmpty()) {
            this.dispatchQuery((String)matches.get(0));
        }
    }
}
