/*
 * Holds one global SensorSource and counts interest in it: the first registerInterest starts the
 * instance, and the last unregisterInterest stops it. An unmatched unregister throws. pause and
 * resume stop and restart the source only while interest is held. setInstance must be called
 * before the first registerInterest.
 */
package app.orientation;

public abstract class SensorSource {

    private static SensorSource instance = null;
    private static int interestCount = 0;

    public static void setInstance(SensorSource source) {
        instance = source;
    }

    public static void registerInterest() {
        if (interestCount == 0) {
            getInstance().start();
        }
        interestCount++;
    }

    public static void unregisterInterest() {
        if (interestCount == 0) {
            throw new IllegalStateException("Mismatched call to unregisterInterest");
        } else {
            --interestCount;
            if (interestCount == 0) {
                getInstance().stop();
            }

        }
    }

    public static SensorSource getInstance() {
        return instance;
    }

    public abstract int getHeading();

    protected abstract void start();

    protected abstract void stop();

    public void pause() {
        if (interestCount != 0) {
            stop();
        }
    }

    public void resume() {
        if (interestCount != 0) {
            start();
        }
    }
}
