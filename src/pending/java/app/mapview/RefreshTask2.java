/*
 * When run, this Runnable redraws the host of its RefreshController.
 */
package app.mapview;

final class RefreshTask2 implements Runnable {
	final RefreshController owner;

	RefreshTask2(final RefreshController owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.host.redraw();
	}
}
