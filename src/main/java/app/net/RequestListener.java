package app.net;

/**
 * Told by the EventBus of each finished request and of each failed exchange with the server.
 */
public interface RequestListener {
    /** The request's reply has been read and the request is done. */
    void onComplete(BaseRequest request);

    /**
     * An exchange failed with the given cause (one of the EventBus ERROR codes); wasRepeated is
     * true when the exchange before it failed too.
     */
    void onError(int cause, boolean wasRepeated);
}
