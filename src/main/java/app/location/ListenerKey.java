/*
 * A value key for a provider and listener pair; keys are equal when both parts are equal. Both
 * fields must be non-null, because equals and hashCode call methods on them.
 */
package app.location;

import android.location.LocationListener;

/**
 * Key that identifies a provider and {@code LocationListener} pair.
 */
class ListenerKey {
    final String provider;
    final LocationListener listener;

    ListenerKey(String provider, LocationListener listener) {
        this.provider = provider;
        this.listener = listener;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ListenerKey))
            return false;

        ListenerKey other = (ListenerKey) o;
        return other.provider.equals(this.provider)
                && other.listener.equals(this.listener);
    }

    public int hashCode() {
        // Combines the two hashes with multiplier 31, so equal keys hash alike.
        return provider.hashCode() * 31 + listener.hashCode();
    }
}
