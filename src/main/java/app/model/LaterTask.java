package app.model;

/**
 * Calls signOut on its StateManager when run.
 */
final class LaterTask implements Runnable {
	final StateManager owner;

	LaterTask(StateManager mgr) {
		owner = mgr;
	}

	@Override
	public void run() {
		owner.signOut();
	}

}
