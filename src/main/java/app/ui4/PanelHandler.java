/*
 * Contract for a panel that takes text, a title and a CanvasBounds model and reports its state.
 */
package app.ui4;

public interface PanelHandler {

    void setText(String value);

    void setModel(CanvasBounds model);

    boolean isEditable();

    void refresh();

    void setTitle(String value);

    boolean isVisible();
}
