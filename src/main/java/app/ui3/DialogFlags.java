package app.ui3;

/**
 * Flags of the location dialog (LocationWizard.initialize): 1 a point on the map, 2 the recent
 * places, 4 search, 8 my location, 16 typing an address.
 */
public class DialogFlags {

    /**
     * Map point, recent places, search and my location; callers add or drop the others.
     */
    public static int getDefaultFlags() {
        return 1 | 2 | 4 | 8;
    }
}
