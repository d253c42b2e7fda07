/*
 * Single-method interface for handing a list selection to its receiver.
 */
package app.browser2;

import app.model.ListSelection;

public interface ViewHost {
  public void setView(ListSelection value);
}
