/*
 * Fallback query handler that accepts every query and passes it unchanged to the delegate's
 * performSearch.
 */
package com.google.googlenav.android;

public class DefaultQueryHandler
implements QueryHandler {
    private final SearchActions delegate;

    public DefaultQueryHandler(SearchActions searchDelegate) {
        this.delegate = searchDelegate;
    }

    @Override
    public boolean canHandle(String query) {
        return true;
    }

    @Override
    public void handle(String query) {
        this.delegate.performSearch(query);
    }
}
