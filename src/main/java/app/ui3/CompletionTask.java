package app.ui3;

/**
 * Runnable that calls promptSignIn on the given layer menu screen.
 */
final class CompletionTask implements Runnable {

	final LayerMenuScreen screen;

	CompletionTask(LayerMenuScreen screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		screen.promptSignIn();
	}
}
