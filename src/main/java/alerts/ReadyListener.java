package alerts;

/**
 * Callback to notify client components that the alert provider is ready to be
 * used. It may not be ready for quite some time after it is instantiated.
 */

public interface ReadyListener {
	
	/**
	 * failed is true only when language data is missing; an unsupported language reports false.
	 */
	public void onReady(boolean failed);
}
