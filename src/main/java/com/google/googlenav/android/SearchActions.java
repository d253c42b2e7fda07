/*
 * Search host contract: run a query, and report whether a query counts as local.
 */
package com.google.googlenav.android;

public interface SearchActions {
    public void performSearch(String query);

    public boolean isLocalQuery(String query);
}
