/*
 * Stores a resource's name, length and a long value; getName and getTimestamp serve these to the
 * ItemSource view.
 */
package app.model;

/**
 * Holder for a named resource. getPayload always returns null, so entries carry no map
 * location.
 */
public class ResourceEntry implements ItemSource {
    private final String name;
    private final String offset;
    private final long length;
    private final long feature;
    private boolean enabled;

    public ResourceEntry(String name, String offset, long length, long feature, boolean enabled) {
        this.name = name;
        this.offset = offset;
        this.length = length;
        this.feature = feature;
        this.enabled = enabled;
    }

    @Override
    public MapFeature getPayload() {
        return null;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public long getLength() {
        return this.length;
    }

    /**
     * Reports the feature value given to the constructor as the timestamp.
     */
    @Override
    public long getTimestamp() {
        return this.feature;
    }
}
