package streetview;

/**
 * Invoked from readState after the session is marked loaded.
 */
public interface ResultListener {
    /**
     * Called when a session has read its response.
     *
     * @param session The session that is now complete
     */
    void onComplete(StreetViewSession session);
}
