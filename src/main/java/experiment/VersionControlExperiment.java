/*
 * Experiment with an id chosen by the caller. The registry requires exactly one of these in any
 * non-empty known list.
 */
package experiment;

public class VersionControlExperiment extends BaseExperiment {

    private final int id;

    private final String label;

    public VersionControlExperiment(final int id, final String label) {
        super();
        this.id = id;
        this.label = label;
    }

    @Override
    public int getId() {
        return this.id;
    }
}
