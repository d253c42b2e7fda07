/*
 * Holds one DistanceMeasurer, created at class load, in a public static field.
 */
package app.ui4;

class SharedInstances {
    public static DistanceMeasurer instance = new DistanceMeasurer();
    private SharedInstances() {
        // can't be instantiated
    }
}
