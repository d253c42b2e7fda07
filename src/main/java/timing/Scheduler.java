package timing;

import app.core.Clock;

/**
 * Gives a TaskRunner its worker threads. The threads run the runner's loop at normal priority
 * and do not keep the process alive; the clock is the one the scheduled tasks are timed by.
 */
public class Scheduler {
	private final Clock clock;

	public Scheduler(Clock clock) {
		this.clock = clock;
	}

	/** A new, unstarted thread with the given name that runs the given work. */
	public Thread newThread(String name, Runnable runnable) {
		Thread thread = new Thread(runnable, name);
		thread.setDaemon(true);
		return thread;
	}
}
