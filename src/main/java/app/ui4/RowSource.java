/*
 * Supplies row cells that BaseBehavior.refresh collects into its panel; null arrays and null
 * entries are skipped there.
 */
package app.ui4;

public interface RowSource {

    LayoutSource[] getCells();
}
