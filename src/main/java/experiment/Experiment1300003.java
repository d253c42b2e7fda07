/*
 * Shared INSTANCE of the experiment with id 1300003, inside the range ExperimentRegistry accepts.
 * Its state comes from BaseExperiment.
 */
package experiment;

public class Experiment1300003 extends BaseExperiment {

    public static final Experiment1300003 INSTANCE = new Experiment1300003();

    private static final int EXPERIMENT_ID = 1300003;

    @Override
    public int getId() {
        return EXPERIMENT_ID;
    }
}
