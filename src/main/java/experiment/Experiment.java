/*
 * Contract for a switchable experiment with an on/off state and a numeric id.
 */
package experiment;

public interface Experiment {

    void activate();

    void deactivate();

    boolean isActive();

    int getId();
}
