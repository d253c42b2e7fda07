/*
 * Receives stop, start, pause, resume and destroy lifecycle notifications.
 */
package app.model;

public interface LifecycleListener {
	public void onStop();

	public void onStart();

	public void onPause();

	public void onResume();

	public void onDestroy();
}
