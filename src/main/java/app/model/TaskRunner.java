/*
 * Thread that runs each Runnable of a shared Vector in order.
 */
package app.model;

import java.util.Vector;

final class TaskRunner extends Thread {
	final Vector tasks;

	TaskRunner(Vector jobs) {
		super();
		tasks = jobs;
	}

	@Override
	public void run() {
		// size() is re-read each pass, so tasks added meanwhile also run.
		for (int i = 0; i < tasks.size(); i++) {
			Runnable r = (Runnable) tasks.elementAt(i);
			r.run();
		}
	}

}
