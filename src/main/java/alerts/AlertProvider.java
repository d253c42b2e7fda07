package alerts;

/**
 * Provides alerts that the navigation controller can send to the user. In
 * most use cases this consists of beeps and TTS speech.
 */

public interface AlertProvider {
	
	/**
	 * Creates an alert for the given cue and spoken text.
	 */
	
	public Alert create(SpokenText message, int cue);
	
	/**
	 * Directs the provider to stop any alerts it has queued and not started
	 * yet.
	 */
	
	public void stop();
}
