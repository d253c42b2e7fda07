/*
 * Supplies one cell id on demand through getCell.
 */
package app.location2;

public interface CellSource {
    public CellId getCell();
}
