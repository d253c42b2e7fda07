package app.ui3;

/**
 * Forwards refreshes and the chosen save target to the page save screen.
 */
final class PageContentListener implements RenderContext {
  final PageSaveScreen screen;

  @Override
  public void onRefresh() {
    screen.reloadView();
  }

  @Override
  public void onSaveTarget(final HelpContent view) {
    screen.saveTarget = view;
  }

  PageContentListener(final PageSaveScreen panel) {
    screen = panel;
  }
}
