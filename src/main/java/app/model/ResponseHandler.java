/*
 * Callback that receives one parsed protocol message per call.
 */
package app.model;

import app.tags.ProtoMessage;

public interface ResponseHandler {
    public void handle(ProtoMessage m);
}
