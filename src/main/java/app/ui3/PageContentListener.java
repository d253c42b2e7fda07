/*
 * Passes help content to a PageSaveScreen: onResult stores it as the screen's attachment, and
 * onDone reloads the view.
 */
package app.ui3;

final class PageContentListener implements ResultCallback {
  final PageSaveScreen screen;

  @Override
  public void onDone() {
    screen.reloadView();
  }

  @Override
  public void onResult(final HelpContent view) {
    screen.attachment = view;
  }

  PageContentListener(final PageSaveScreen panel) {
    screen = panel;
  }
}
