/*
 * Shared INSTANCE of the experiment with id 1300008, inside the range ExperimentRegistry accepts.
 * Its state comes from BaseExperiment.
 */
package experiment;

public class Experiment1300008 extends BaseExperiment {

    public static final Experiment1300008 INSTANCE = new Experiment1300008();

    private static final int EXPERIMENT_ID = 1300008;

    @Override
    public int getId() {
        return EXPERIMENT_ID;
    }
}
