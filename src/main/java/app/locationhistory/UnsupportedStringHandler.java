/*
 * Base for response listeners whose onText always throws IllegalStateException.
 */
package app.locationhistory;

public abstract class UnsupportedStringHandler implements ResponseListener {

    @Override
    public void onText(String text) {
        throw new IllegalStateException();
    }
}
