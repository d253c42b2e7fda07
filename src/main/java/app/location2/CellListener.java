/*
 * Callback that CellIdProvider's polling loop calls with the newly current cell after each lookup.
 */
package app.location2;

public interface CellListener {
    void onCellChanged(CellId cellID);
}
