/*
 * Shared INSTANCE of the experiment with id 1300009, inside the range ExperimentRegistry accepts.
 * Its state comes from BaseExperiment.
 */
package experiment;

public class Experiment1300009 extends BaseExperiment {

    public static final Experiment1300009 INSTANCE = new Experiment1300009();

    private static final int EXPERIMENT_ID = 1300009;

    @Override
    public int getId() {
        return EXPERIMENT_ID;
    }
}
