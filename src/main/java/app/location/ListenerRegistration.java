/*
 * A provider and listener pair carried in messages to the dispatcher thread. Equality on both
 * fields lets register replace an equal registration instead of adding a duplicate, and lets
 * unregister find it by value. owner plays no part in equality.
 */
package app.location;

import android.location.LocationListener;

class ListenerRegistration {
    final LocationDispatcher owner;
    private LocationListener listener;
    private String provider;

    ListenerRegistration(LocationDispatcher receiver, String provider, LocationListener listener) {
        this.owner = receiver;
        this.provider = provider;
        this.listener = listener;
    }

    public String getProvider() {
        return provider;
    }

    public LocationListener getListener() {
        return listener;
    }

    public boolean equals(Object o) {
        boolean equals = false;

        if (o instanceof ListenerRegistration) {
            ListenerRegistration other = (ListenerRegistration) o;
            // Both fields must be non-null, and owner is ignored.
            equals = provider.equals(other.provider)
                    && listener.equals(other.listener);
        }

        return equals;
    }

    public int hashCode() {
        return provider.hashCode() * 37 + listener.hashCode();
    }
}
