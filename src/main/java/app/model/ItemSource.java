/*
 * Exposes a name, a timestamp and a map feature payload.
 */
package app.model;

public interface ItemSource {
    public String getName();
    public long getTimestamp();
    public MapFeature getPayload();
}
