/*
 * Handles queries that start with the exact, case-sensitive text "where is " by searching for the
 * rest.
 */
package com.google.googlenav.android;

public class WhereIsQueryHandler
implements QueryHandler {
    private final SearchActions host;
    static final String PREFIX = "where is ";

    WhereIsQueryHandler(SearchActions delegate) {
        this.host = delegate;
    }

    @Override
    public boolean canHandle(String query) {
        return query.startsWith(PREFIX);
    }

    @Override
    public void handle(String query) {
        // For example, "where is the park" gives "the park". If the host calls that a local query,
        // nothing is searched and no other handler gets it.
        String foundQuery = query.substring(PREFIX.length());
        if (foundQuery != null && !this.host.isLocalQuery(foundQuery)) {
            this.host.performSearch(foundQuery);
        }
    }
}
