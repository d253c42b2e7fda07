/*
 * Runnable that, when run, passes the item list given to its constructor to the Scroller's
 * showItems.
 */
package app.browser.layer;

import model.ItemList;

// Class ViewLoadTask
final class ViewLoadTask
implements Runnable  {
  final LayerLoader owner;
  final Scroller viewState;
  final ItemList loadedTile;

  ViewLoadTask(
      LayerLoader outerInstance,
      Scroller viewState,
      ItemList loadedTile) {

    this.owner = outerInstance;
    this.viewState = viewState;
    this.loadedTile = loadedTile;
  }

  @Override
  public void run() {
    viewState.showItems(loadedTile);
  }
} // class ViewLoadTask
