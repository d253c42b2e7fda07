/*
 * Shared on/off flag for experiments. It starts false, activate and deactivate set it, and
 * isActive reports it, so subclasses supply only getId.
 */
package experiment;

public abstract class BaseExperiment implements Experiment {
    private boolean active = false;

    public BaseExperiment() {}

    @Override
    public void activate() {
        active = true;
    }

    @Override
    public void deactivate() {
        active = false;
    }

    @Override
    public boolean isActive() {
        return active;
    }
}
