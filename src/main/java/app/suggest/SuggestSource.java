package app.suggest;

/**
 * Suggest provider queried by SuggestManager.
 */
public interface SuggestSource {
    /**
     * Runs query initiated by SuggestManager.query(query);
     */

    void query(String query);

    /**
     * Returns true if all processing of previous query was done.
     */
    boolean isComplete();

}
