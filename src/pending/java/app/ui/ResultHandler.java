/*
 * Callback that receives one Result per call to handle.
 */
package app.ui;

import results.Result;

public interface ResultHandler {

    void handle(Result result);

}
