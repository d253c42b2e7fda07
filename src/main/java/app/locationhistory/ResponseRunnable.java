/*
 * Runnable that, when run, passes a page response to its PageListRequest owner's callback through
 * setPageData.
 */
package app.locationhistory;

import app.tags.ProtoMessage;

final class ResponseRunnable implements Runnable {
    final PageListRequest owner;
    final ProtoMessage response;

    ResponseRunnable(PageListRequest owner, ProtoMessage response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        owner.callback.setPageData(response);
    }
}
