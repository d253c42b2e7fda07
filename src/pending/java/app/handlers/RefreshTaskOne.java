package app.handlers;

/**
 * Refreshes the screen of the task's owner each time it runs.
 */
final class RefreshTaskOne implements Runnable {
	final ErrorHandlingTask task;

	RefreshTaskOne(ErrorHandlingTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		this.task.owner.screen.refresh();
	}
}
