/*
 * Shared INSTANCE of the experiment with id 1300010, inside the range ExperimentRegistry accepts.
 * Its state comes from BaseExperiment.
 */
package experiment;

public class Experiment1300010 extends BaseExperiment {

    public static final Experiment1300010 INSTANCE = new Experiment1300010();

    private static final int EXPERIMENT_ID = 1300010;

    @Override
    public int getId() {
        return EXPERIMENT_ID;
    }
}
