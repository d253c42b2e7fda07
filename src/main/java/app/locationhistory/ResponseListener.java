/*
 * The callbacks a request's result arrives through: an error code, a text value or raw bytes.
 */
package app.locationhistory;

public interface ResponseListener {
    public void onCode(int code);

    public void onText(String text);

    public void onBytes(byte[] data);
}
