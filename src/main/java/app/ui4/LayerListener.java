/*
 * Callback pair receiving a CanvasBounds on add and on removal.
 */
package app.ui4;

public interface LayerListener {
    public void onAdd(CanvasBounds c);

    public void onRemove(CanvasBounds c);
}
