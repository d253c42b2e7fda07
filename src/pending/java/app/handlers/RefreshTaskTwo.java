package app.handlers;

/**
 * Same body as RefreshTaskOne: refreshes the screen of the task's owner.
 */
final class RefreshTaskTwo implements Runnable {
	final ErrorHandlingTask task;

	RefreshTaskTwo(ErrorHandlingTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		this.task.owner.screen.refresh();
	}
}
