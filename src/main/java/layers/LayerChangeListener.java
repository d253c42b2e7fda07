package layers;

import app.browser2.AbstractItemPanel;

/**
 * Told when the shown search and layer panels change, so a platform can mirror them.
 */
public interface LayerChangeListener {

  /** Forgets every panel reported so far. */
  void clear();

  /** Reports a panel whose title or started state changed. */
  void onItemChanged(AbstractItemPanel item);
}
